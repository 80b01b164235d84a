/*
 * Parses and validates the schema-2 roster JSON into immutable clips and arts, offers lookups, and
 * supplies the timing predicates that playback uses. read() first builds every clip, checking its
 * clocks, phases and windows. It then builds arts, requiring each stage to use a clip of the same
 * skill and each connection to link two distinct stages with a known trigger. Finally it requires
 * every clip to belong to exactly one stage. Rule violations throw IllegalArgumentException, while
 * absent or mistyped JSON members fail inside Gson or with a null dereference. Window.overlaps and
 * Connection.available/expired decide whether a follow-up may fire, given the last observed and
 * the current elapsed time.
 */
package com.bk.arts.art;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Immutable, validated execution contract for the roster's clips and arts. */
public final class RosterTimeline {
	public record Window(double start, double end) {
		/**
		 * Tests the closed interval previous..current against the half-open window. For a window
		 * 0.4 to 0.6: 0.3..0.4 overlaps, 0.6..0.7 does not, and 0.3..0.7 overlaps, so a window
		 * skipped between two samples is still caught.
		 */
		public boolean overlaps(double previous, double current) {
			return Double.isFinite(previous) && Double.isFinite(current) && previous <= current
				&& current >= start && previous < end;
		}
	}

	/** Weapon contact interval from open to close. */
	public record Hit(double open, double close) {
	}

	/** Ordered source phase timestamps and the joint they belong to. */
	public record Phase(double start, double antic, double preDelay, double contact,
		double recovery, double end, String joint, int sourceEvent) {
	}

	public record Effect(int sourceEvent, String kind, double start, double end) {
		/**
		 * Only the start is tested, against 0 inclusive and the duration exclusive; the end does
		 * not affect the result.
		 */
		public boolean dispatchable(double duration) {
			return start >= 0.0D && start < duration;
		}
	}

	public record Clip(String id, String skill, String stage, String path, double duration,
		double sceneDuration, double recovery, double chain, double transition,
		List<Hit> weaponHits, List<Phase> phases, List<Window> turnLocks,
		List<Window> chainWindows, List<Window> dodgeWindows, List<Effect> effects,
		List<Effect> auxiliaryContacts, List<Effect> incomingTransitions) {
	}

	/**
	 * read() requires a clip_end route to target a stage whose role is "end".
	 */
	public record Stage(String clip, String role) {
	}

	/** A follow-up route between stages: combo-window routes need time overlapping one of their windows,
	 * clip-end routes need the source clip to have finished. */
	public record Connection(String from, String to, String branch, String trigger,
		List<Window> windows) {
		/**
		 * clip_end routes ignore windows and need current to reach the source duration. Other
		 * routes need the sampled interval to overlap some window. Non-finite or reversed
		 * intervals are never available.
		 */
		public boolean available(double previous, double current, double sourceDuration) {
			if (!Double.isFinite(previous) || !Double.isFinite(current) || previous > current) return false;
			if ("clip_end".equals(trigger)) return current >= sourceDuration;
			return windows.stream().anyMatch(w -> w.overlaps(previous, current));
		}

		public boolean expired(double current, double sourceDuration) {
			// A combo-window route expires once current is at or past every window end. Routes of
			// any other trigger never expire here.
			return "source_combo_window".equals(trigger) && windows.stream().noneMatch(w -> current < w.end());
		}
	}

	public record Art(String id, String entry, Map<String, Stage> stages,
		List<Connection> connections, List<String> existingRuntimeEntrypoints) {
		/**
		 * read() guarantees at most one route per from-stage and branch, so findFirst is
		 * unambiguous. Returns null when no route matches.
		 */
		public Connection connection(String fromStage, String branch) {
			return connections.stream().filter(c -> c.from().equals(fromStage) && c.branch().equals(branch)
				).findFirst().orElse(null);
		}
	}

	private final Map<String, Clip> clips;
	private final Map<String, Art> arts;
	/**
	 * Maps a clip id to its stage key only, so a key shared by several arts gives no art.
	 */
	private final Map<String, String> stageByClip;

	private RosterTimeline(Map<String, Clip> clips, Map<String, Art> arts,
		Map<String, String> stageByClip) {
		// The maps are wrapped rather than copied, which keeps read()'s insertion order.
		this.clips = Collections.unmodifiableMap(clips);
		this.arts = Collections.unmodifiableMap(arts);
		this.stageByClip = Collections.unmodifiableMap(stageByClip);
	}

	public Map<String, Clip> clips() {
		return clips;
	}

	public Map<String, Art> arts() {
		return arts;
	}

	public Clip clip(String id) {
		return clips.get(id);
	}

	public Art art(String id) {
		return arts.get(id);
	}

	public String stageOf(String clip) {
		return stageByClip.get(clip);
	}

	/**
	 * Returns null when the art or stage is unknown. For a timeline built by read(), a known stage
	 * always resolves to a clip.
	 */
	public Clip stage(String artId, String stage) {
		Art art = art(artId);
		Stage target = art == null ? null : art.stages().get(stage);
		return target == null ? null : clip(target.clip());
	}

	public static RosterTimeline read(Reader reader) {
		JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
		require(root.get("schema").getAsInt() == 2, "Unsupported roster schema");
		Map<String, Clip> clips = new LinkedHashMap<>();
		for (JsonElement element : root.getAsJsonArray("clips")) {
			JsonObject c = element.getAsJsonObject();
			List<Hit> hits = new ArrayList<>();
			for (JsonElement h : c.getAsJsonArray("weapon_hits")) {
				JsonArray p = h.getAsJsonArray();
				hits.add(new Hit(p.get(0).getAsDouble(), p.get(1).getAsDouble()));
			}
			List<Phase> phases = new ArrayList<>();
			for (JsonElement elementPhase : c.getAsJsonArray("phases")) {
				JsonObject p = elementPhase.getAsJsonObject();
				phases.add(new Phase(n(p, "start"), n(p, "antic"), n(p, "pre_delay"),
					n(p, "contact"), n(p, "recovery"), n(p, "end"), s(p, "joint"),
					p.get("source_event").getAsInt()));
			}
			Clip clip = new Clip(s(c, "id"), s(c, "skill"), s(c, "stage"), s(c, "animation_path"),
				n(c, "duration"), n(c, "scene_duration"), n(c, "recovery"), n(c, "chain"),
				n(c, "transition"), List.copyOf(hits), List.copyOf(phases),
				windows(c, "turn_lock_windows"), windows(c, "source_chain_windows"),
				windows(c, "source_dodge_windows"), effects(c, "effect_events"),
				effects(c, "auxiliary_contact_events"), effects(c, "incoming_transition_events"));
			// Each clip is validated before insertion, and a repeated id fails even when the two
			// entries are identical.
			validate(clip);
			require(clips.putIfAbsent(clip.id(), clip) == null, "Duplicate clip: " + clip.id());
		}
		Map<String, Art> arts = new LinkedHashMap<>();
		Map<String, String> stagesByClip = new LinkedHashMap<>();
		for (JsonElement element : root.getAsJsonArray("arts")) {
			JsonObject a = element.getAsJsonObject();
			String id = s(a, "id");
			Map<String, Stage> stages = new LinkedHashMap<>();
			// Stage keys keep their JSON object order.
			for (Map.Entry<String, JsonElement> entry : a.getAsJsonObject("stages").entrySet()) {
				JsonObject value = entry.getValue().getAsJsonObject();
				Stage stage = new Stage(s(value, "clip"), s(value, "role"));
				Clip clip = clips.get(stage.clip());
				// The stage's clip must exist and have a skill equal to the art id.
				require(clip != null && clip.skill().equals(id), "Cross-art/missing stage: " + id);
				// Checked across all arts, this allows each clip at most one stage. The size check
				// after the loop turns that into exactly one.
				require(stagesByClip.putIfAbsent(stage.clip(), entry.getKey()) == null, "Clip belongs to multiple stages: " + stage.clip());
				stages.put(entry.getKey(), stage);
			}
			String entryStage = s(a, "entry");
			require(stages.containsKey(entryStage), "Missing entry stage: " + id);
			List<Connection> connections = new ArrayList<>();
			Set<String> routeKeys = new HashSet<>();
			for (JsonElement route : a.getAsJsonArray("connections")) {
				JsonObject r = route.getAsJsonObject();
				Connection connection = new Connection(s(r, "from"), s(r, "to"),
					s(r, "branch"), s(r, "trigger"), windows(r, "windows"));
				// Both ends of a route must be stages of this art, and a route may not loop back
				// to its own stage.
				require(stages.containsKey(connection.from()) && stages.containsKey(connection.to()) && !connection.from().equals(connection.to()), "Invalid stage connection: " + id);
				require(routeKeys.add(connection.from() + ":" + connection.branch()), "Ambiguous stage connection: " + id);
				Clip source = clips.get(stages.get(connection.from()).clip());
				// A combo-window route must list exactly the source clip's chain windows, in the
				// same order, and that list must not be empty.
				if ("source_combo_window".equals(connection.trigger())) require(!connection.windows().isEmpty() && connection.windows().equals(source.chainWindows()), "Connection must retain all source combo windows: " + id);
				else {
					// Any trigger other than source_combo_window must be clip_end with no windows.
					require("clip_end".equals(connection.trigger()) && connection.windows().isEmpty(), "Unknown connection trigger: " + id);
					require("end".equals(stages.get(connection.to()).role()), "End route targets non-end stage");
				}
				connections.add(connection);
			}
			List<String> entrypoints = new ArrayList<>();
			for (JsonElement r : a.getAsJsonArray("existing_runtime_entrypoints")) entrypoints.add(r.getAsString());
			// The flag must be present and false, or loading fails.
			require(!a.get("replacement_enabled").getAsBoolean(),
				"Unreviewed production replacement cannot be enabled by a roster file: " + id);
			Art art = new Art(id, entryStage, Collections.unmodifiableMap(stages), List.copyOf(connections), List.copyOf(entrypoints));
			require(arts.putIfAbsent(id, art) == null, "Duplicate art: " + id);
		}
		// Since only existing clips enter stagesByClip, equal sizes mean no clip was left without
		// a stage.
		require(stagesByClip.size() == clips.size(), "Every roster clip must belong to exactly one stage");
		return new RosterTimeline(clips, arts, stagesByClip);
	}

	/**
	 * Window bounds are not checked here. Clip windows are checked in validate(), and connection
	 * windows are checked through equality with chain windows.
	 */
	private static List<Window> windows(JsonObject object, String key) {
		List<Window> result = new ArrayList<>();
		for (JsonElement e : object.getAsJsonArray(key)) {
			JsonArray pair = e.getAsJsonArray();
			result.add(new Window(pair.get(0).getAsDouble(), pair.get(1).getAsDouble()));
		}
		return List.copyOf(result);
	}

	private static List<Effect> effects(JsonObject object, String key) {
		List<Effect> result = new ArrayList<>();
		Set<Integer> ids = new HashSet<>();
		for (JsonElement e : object.getAsJsonArray(key)) {
			JsonObject event = e.getAsJsonObject();
			Effect effect = new Effect(event.get("source_event").getAsInt(), s(event, "kind"),
				n(event, "start"), n(event, "end"));
			// Each event needs finite start < end, and source_event ids must be unique within one
			// list. Bounds against the clip duration are left to dispatchable().
			require(Double.isFinite(effect.start()) && Double.isFinite(effect.end()) && effect.start() < effect.end() && ids.add(effect.sourceEvent()), "Invalid or duplicate source event: " + key);
			result.add(effect);
		}
		return List.copyOf(result);
	}

	private static void validate(Clip c) {
		// recovery may be at most duration - 0.1, with 1e-7 of slack, so a 1.2 s clip allows
		// recovery up to 1.1000001. NaN fails every comparison, so non-finite values are rejected.
		require(Double.isFinite(c.duration()) && c.duration() > 0.0D && Double.isFinite(c.sceneDuration()) && c.sceneDuration() > 0.0D && c.recovery() >= 0.0D && c.recovery() <= c.duration() - 0.1D + 1.0e-7D && c.chain() >= 0.0D && c.chain() <= c.duration() && Double.isFinite(c.transition()) && c.transition() >= 0.0D, "Invalid clock: " + c.id());
		double last = 0.0D;
		for (Hit hit : c.weaponHits()) {
			// Hits must be in order, may touch but not overlap, and must close by recovery.
			require(hit.open() >= last && hit.close() > hit.open() && hit.close() <= c.recovery(), "Invalid weapon phase: " + c.id());
			last = hit.close();
		}
		for (Phase p : c.phases()) {
			// Phase timestamps must not decrease, pre-delay must be strictly before contact, and
			// end may pass sceneDuration only by 1e-7. The joint must be Tool_R or Root.
			require(0.0D <= p.start() && p.start() <= p.antic() && p.antic() <= p.preDelay() && p.preDelay() < p.contact() && p.contact() <= p.recovery() && p.recovery() <= p.end() && p.end() <= c.sceneDuration() + 1.0e-7D && ("Tool_R".equals(p.joint()) || "Root".equals(p.joint())), "Invalid source phase: " + c.id());
		}
		for (List<Window> windows : List.of(c.turnLocks(), c.chainWindows(), c.dodgeWindows())) {
			// Windows may extend to the longer of the clip and scene durations.
			for (Window w : windows) require(w.start() >= 0.0D && w.end() > w.start() && w.end() <= Math.max(c.duration(), c.sceneDuration()) + 1.0e-7D, "Invalid source window: " + c.id());
		}
		// Each Tool_R phase gives a hit from pre-delay to contact. A phase with pre-delay 0.3 and
		// contact 0.45 requires Hit(0.3, 0.45) at the same position, and the doubles are compared
		// exactly.
		List<Hit> sourceWeapon = c.phases().stream().filter(p -> "Tool_R".equals(p.joint())).map(p -> new Hit(p.preDelay(), p.contact())).toList();
		require(c.weaponHits().equals(sourceWeapon), "Weapon phases differ from source contact: " + c.id());
	}

	private static String s(JsonObject object, String name) {
		// Gson returns null for an absent member, so a missing field throws here.
		return object.get(name).getAsString();
	}

	private static double n(JsonObject object, String name) {
		return object.get(name).getAsDouble();
	}

	private static void require(boolean condition, String message) {
		if (!condition) throw new IllegalArgumentException(message);
	}
}
