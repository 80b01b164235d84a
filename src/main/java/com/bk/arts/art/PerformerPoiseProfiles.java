/*
 * Holds extra-poise bonuses per animation ID, loaded from JSON. read validates the schema,
 * fallback and each profile; bundled feeds it the packaged resource. active returns an explicit
 * profile for a running namespaced animation, the fallback bonus for other attacks, or null.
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
import java.util.LinkedHashMap;
import java.util.Map;

public final class PerformerPoiseProfiles {
	public record Bonus(double extraPoise, boolean customHyperArmor) {
	}

	private final double fallback;
	private final Map<String, Bonus> profiles;

	private PerformerPoiseProfiles(double fallback, Map<String, Bonus> profiles) {
		this.fallback = fallback;
		// Map.copyOf yields an unmodifiable map without the insertion order read built, so all
		// hands out this map directly.
		this.profiles = Map.copyOf(profiles);
	}

	/**
	 * Returns null outside playback, for unnamespaced or non-finite input, or outside 0 to
	 * duration, with 1e-6 tolerance. With duration 1.0, seconds 0.9999995 is already at or past
	 * 0.999999, so it returns null.
	 */
	public Bonus active(String animation, double seconds, double duration, boolean attack, boolean playing) {
		if (!playing || animation == null || !animation.startsWith("bks_weapon_arts:") || !Double.isFinite(seconds)
				|| !Double.isFinite(duration) || duration <= 0.0 || seconds < -1.0e-6 || seconds >= duration - 1.0e-6) {
			return null;
		}
		Bonus explicit = profiles.get(animation);
		// An explicit profile wins even for non-attacks. An unlisted attack gets the fallback
		// without custom hyper armor.
		return explicit != null ? explicit : attack ? new Bonus(fallback, false) : null;
	}

	public Map<String, Bonus> all() {
		return profiles;
	}

	/**
	 * A missing resource and a read failure both surface as IllegalStateException.
	 */
	public static PerformerPoiseProfiles bundled() {
		try (InputStream stream = PerformerPoiseProfiles.class
				.getResourceAsStream("/assets/bks_weapon_arts/weapon_art_passive_poise.json")) {
			if (stream == null) {
				throw new IllegalStateException("Missing weapon-art passive poise profiles");
			}
			return read(new InputStreamReader(stream, StandardCharsets.UTF_8));
		} catch (IOException failure) {
			throw new IllegalStateException("Cannot load weapon-art passive poise profiles", failure);
		}
	}

	/**
	 * Rejects any schema other than 1, a non-positive or non-finite fallback, unnamespaced IDs,
	 * non-positive values and duplicates. A missing field makes Gson's get return null, which
	 * fails on the following call. The caller's Reader is not closed here.
	 */
	public static PerformerPoiseProfiles read(Reader source) {
		JsonObject root = JsonParser.parseReader(source).getAsJsonObject();
		require(root.get("schema").getAsInt() == 1, "Unsupported performer poise schema");
		double fallback = root.get("otherOwnedAttackPoise").getAsDouble();
		require(Double.isFinite(fallback) && fallback > 0.0, "Invalid owned attack poise fallback");
		Map<String, Bonus> result = new LinkedHashMap<>();
		for (JsonElement item : root.getAsJsonArray("profiles")) {
			JsonObject row = item.getAsJsonObject();
			String id = row.get("animation").getAsString();
			double value = row.get("finalExtraPoise").getAsDouble();
			require(id.startsWith("bks_weapon_arts:") && Double.isFinite(value) && value > 0.0,
					"Invalid performer poise profile: " + id);
			// putIfAbsent returns null only for the first row with an ID, so a repeat throws.
			require(result.putIfAbsent(id, new Bonus(value, row.get("customHyperArmor").getAsBoolean())) == null,
					"Duplicate performer poise profile: " + id);
		}
		return new PerformerPoiseProfiles(fallback, result);
	}

	private static void require(boolean condition, String message) {
		if (!condition) {
			throw new IllegalArgumentException(message);
		}
	}
}
