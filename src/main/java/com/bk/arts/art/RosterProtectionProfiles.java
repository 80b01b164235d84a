/*
 * Loads hyper-armor and extra-poise windows for roster clips from a bundled JSON resource, checks
 * each window against the roster timeline's clip durations, and answers which window covers a
 * given elapsed time of an animation. bundled() opens the resource and hands it, with
 * RosterAnimations.timeline(), to read(), which builds the map that the instance keeps. active()
 * then scans one animation's windows in stored order and returns the first that covers the time,
 * or null.
 */
package com.bk.arts.art;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Immutable action-protection windows keyed by animation name. */
public final class RosterProtectionProfiles {
	/** Protection active while start <= elapsed < end; zero width is an inactive instant. */
	public record Protection(double start, double end, boolean hyperArmor, double extraPoise) {
		/**
		 * Both bounds are shifted down by 1e-06. For a window 0.5 to 0.8, a time of 0.4999995
		 * counts as active and 0.7999995 does not. NaN and infinite times are never active.
		 */
		public boolean active(double seconds) {
			return Double.isFinite(seconds)
				&& seconds >= start - 1e-06
				&& seconds < end - 1e-06;
		}
	}

	/**
	 * Keys are "bks_weapon_arts:" plus the clip path. Each value holds windows in time order that
	 * do not overlap.
	 */
	private final Map<String, List<Protection>> byAnimation;

	private RosterProtectionProfiles(Map<String, List<Protection>> profiles) {
		byAnimation = Map.copyOf(profiles);
	}

	/**
	 * Returns null for an unknown animation or a time outside every window. Because read() keeps
	 * windows ordered and non-overlapping, the shifted intervals are disjoint, so at most one
	 * window can match.
	 */
	public Protection active(String animation, double seconds) {
		for (Protection profile : byAnimation.getOrDefault(animation, List.of())) {
			if (profile.active(seconds)) return profile;
		}
		return null;
	}

	public static RosterProtectionProfiles bundled() {
		try (InputStream stream = RosterProtectionProfiles.class.getResourceAsStream(
			"/assets/bks_weapon_arts/weapon_art_protection_profiles.json")) {
			// A missing resource fails loading outright rather than yielding empty profiles.
			if (stream == null) throw new IllegalStateException("Missing reviewed protection profiles");
			return read(new InputStreamReader(stream, StandardCharsets.UTF_8), RosterAnimations.timeline());
		} catch (IOException error) {
			throw new IllegalStateException("Cannot load protection profiles", error);
		}
	}

	public static RosterProtectionProfiles read(Reader source, RosterTimeline timeline) {
		JsonObject root = JsonParser.parseReader(source).getAsJsonObject();
		// Gson returns null for an absent member, so a missing "schema" fails with an exception
		// before this check runs.
		require(root.get("schema").getAsInt() == 1, "Unsupported protection schema");
		Map<String, List<Protection>> result = new LinkedHashMap<>();
		for (JsonElement entry : root.getAsJsonArray("profiles")) {
			JsonObject row = entry.getAsJsonObject();
			String id = row.get("clip").getAsString();
			RosterTimeline.Clip clip = timeline.clip(id);
			require(clip != null, "Unknown protected clip: " + id);
			List<Protection> windows = new ArrayList<>();
			// Starting at 0 forbids negative starts and requires each row's windows to be listed
			// in time order.
			double previousEnd = 0.0D;
			for (JsonElement value : row.getAsJsonArray("windows")) {
				JsonObject window = value.getAsJsonObject();
				Protection p = new Protection(
					window.get("start").getAsDouble(), window.get("end").getAsDouble(),
					window.get("minecraftHyperArmor").getAsBoolean(),
					window.get("minecraftExtraPoise").getAsDouble());
				// The check rejects zero-width windows even though Protection allows them. An end
				// may not pass AttackTickTiming.close of the clip duration, and extra poise must
				// be finite and non-negative.
				require(Double.isFinite(p.start()) && Double.isFinite(p.end())
					&& p.start() >= previousEnd && p.start() < p.end()
					&& p.end() <= AttackTickTiming.close(clip.duration())
					&& Double.isFinite(p.extraPoise()) && p.extraPoise() >= 0.0D,
					"Invalid protection window: " + id);
				windows.add(p);
				previousEnd = p.end();
			}
			// Two rows for the same clip path are rejected. A row with no windows is accepted and
			// stores an empty list.
			require(result.putIfAbsent("bks_weapon_arts:" + clip.path(), List.copyOf(windows)) == null,
				"Duplicate protection profile: " + id);
		}
		return new RosterProtectionProfiles(result);
	}

	/**
	 * Every validation failure surfaces as IllegalArgumentException, with the message naming the
	 * clip id.
	 */
	private static void require(boolean condition, String message) {
		if (!condition) throw new IllegalArgumentException(message);
	}
}
