package com.bk.arts.vfx.flight;

import com.bk.arts.BKWeaponArts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/// The client-side effect layer. Scripts are ticked every client tick; persistent ones can be
/// registered under an id so later packets can find, re-aim or remove them.
@EventBusSubscriber(modid = "bks_weapon_arts", value = Dist.CLIENT)
@OnlyIn(Dist.CLIENT)
public final class FlightFx {
	private FlightFx() {}

	private static final List<Flight.Script> SCRIPTS = new ArrayList<>();
	private static final Map<Integer, Flight.Script> BY_ID = new HashMap<>();

	// Scripts live on one level; when the displayed level changes, every script is dropped so no
	// effect carries over into the next world.
	private static ClientLevel world;

	/// Drops every effect when the displayed level changes. Returns whether a level is present.
	static boolean ensureLevel() {
		ClientLevel current = Minecraft.getInstance().level;
		// Any change, including to or from no level, drops every script before the new level is
		// recorded.
		if (current != world) {
			clear();
			world = current;
		}
		return current != null;
	}

	/// At full density the script is added as is. Below that, it is wrapped so each tick runs with
	/// the emission density captured when it was added.
	public static void add(Flight.Script s) {
		if (!ensureLevel()) return;
		// The finally block restores the global density even when the wrapped tick throws.
		if (Flight.emissionDensity < 1F) {
			Flight.Script unsampled = s;
			float density = Flight.emissionDensity;
			s = () -> {
				float previous = Flight.emissionDensity;
				Flight.emissionDensity = density;
				try { return unsampled.tick(); }
				finally { Flight.emissionDensity = previous; }
			};
		}
		SCRIPTS.add(s);
	}
	public static void add(int id, Flight.Script s) {
		if (!ensureLevel()) return;
		// A reused id replaces the old script in both the map and the list.
		Flight.Script old = BY_ID.put(id, s);
		if (old != null) SCRIPTS.remove(old);
		SCRIPTS.add(s);
	}
	public static Flight.Script byId(int id) { return ensureLevel() ? BY_ID.get(id) : null; }
	public static void remove(int id) {
		// Unlike the other lookups, removal does not reset on a level change first.
		Flight.Script s = BY_ID.remove(id);
		if (s != null) SCRIPTS.remove(s);
	}
	public static List<Flight.Beam> beams() {
		if (!ensureLevel()) return List.of();
		List<Flight.Beam> out = new ArrayList<>();
		for (Flight.Script s : SCRIPTS) if (s instanceof Flight.Beam b) out.add(b);
		return out;
	}
	public static void clear() {
		SCRIPTS.clear(); BY_ID.clear();
		MarbleDraw.clearGhosts(); // ghosts belong to the level being dropped
	}

	@SubscribeEvent
	public static void onClientTick(ClientTickEvent.Post event) {
		Minecraft mc = Minecraft.getInstance();
		if (!ensureLevel()) return;
		// While paused, scripts and ghosts are frozen, not advanced.
		if (mc.isPaused()) return;
		MarbleDraw.tickGhosts();
		List<Flight.Script> dead = null;
		// Ticks a copy, so scripts may add or remove scripts without breaking iteration.
		for (Flight.Script s : new ArrayList<>(SCRIPTS)) {
			boolean alive;
			try {
				alive = s.tick();
			} catch (RuntimeException e) {
				BKWeaponArts.LOGGER.error("flight script failed", e);
				alive = false;
			}
			if (!alive) {
				if (dead == null) dead = new ArrayList<>();
				dead.add(s);
			}
		}
		if (dead != null) {
			SCRIPTS.removeAll(dead);
			// Removing through the values view also deletes the ids that pointed at dead scripts.
			BY_ID.values().removeAll(dead);
		}
	}
}
