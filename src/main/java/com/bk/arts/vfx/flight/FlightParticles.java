/*
 * Builds a fixed table of particle families in a static initializer. Each family() call queues a
 * SimpleParticleType under that name in one deferred register for the "bks_weapon_arts" namespace
 * and records the family's frame count, so FAMILIES and FRAMES share the same keys in insertion
 * order. Role families for several schools come from nested loops that join a prefix and a role
 * with an underscore. register(bus) must attach the register to the event bus before type() can
 * resolve any holder.
 */
package com.bk.arts.vfx.flight;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** All Flight particle families by registry id, with the frame count of each. */
public final class FlightParticles {

  /**
   * Only static state lives here, so no instance is ever made.
   */
  private FlightParticles() {
  }

  /**
   * Every family goes into this one register; entries are queued when the class initializes and
   * are created only once register(bus) has attached it.
   */
  private static final DeferredRegister<ParticleType<?>> PARTICLES =
      DeferredRegister.create(Registries.PARTICLE_TYPE, "bks_weapon_arts");

  /** Registered particle types by family name. */
  public static final Map<String, DeferredHolder<ParticleType<?>, SimpleParticleType>> FAMILIES = new LinkedHashMap<>();
  /** Frame counts by family name. */
  public static final Map<String, Integer> FRAMES = new LinkedHashMap<>();

  static {
    // Shared families
    family("thundercloud", 8);
    // Each name must appear once: the maps would silently replace an earlier entry, and
    // DeferredRegister rejects a second registration of the same name.
    family("wind_cloud", 12);
    family("wind_wisp", 8);
    family("wind_puff", 8);
    // Glint families
    for (String f : new String[]{"glint_spew", "glint_contact", "glint_trail", "glint_twinkle",
        "glint_streak", "glint_spew_big", "glint_twinkle_big"}) {
      // Every name in this array gets 16 frames.
      family(f, 16);
    }
    for (String f : new String[]{"glint_flare", "crystal_chip", "glint_ray", "glint_cloud",
        "glint_afterglow", "glint_flare_big"}) {
      // Every name in this array gets 8 frames.
      family(f, 8);
    }
    family("glint_ring", 16);
    family("glint_ring_big", 16);
    // Fire
    family("fire_flame", 10);
    family("fire_smoke", 12);
    family("fire_cast", 16);
    family("fire_tring", 16);
    family("fire_ring", 16);
    family("fire_ember", 12);
    family("fire_lava", 12);
    family("fire_lick", 8);
    family("fire_ring24", 24);
    family("fire_tring24", 24);
    family("fire_crack", 6);
    family("flight_fire_spew", 16);
    family("flight_fire_ring", 7);
    family("flight_fire_crack", 6);
    // Glint fire
    family("glint_fire_flame", 10);
    family("glint_flight_fire_spew", 16);
    family("glint_fire_spew", 16);
    family("glint_fire_smoke", 12);
    family("glint_fire_ring24", 24);
    family("glint_fire_ring", 16);
    family("glint_fire_flare", 8);
    family("glint_fire_crack", 6);
    family("glint_fire_lava", 12);
    family("glint_fire_twinkle", 16);
    family("glint_fire_ember", 12);
    family("glint_fire_cast", 16);
    family("glint_fire_tring24", 24);
    family("glint_fire_ray", 8);
    family("glint_fire_lick", 8);
    family("glint_fire_afterglow", 8);
    // Holy fire (holyg prefix)
    family("holyg_fire_flame", 10);
    family("holyg_flight_fire_spew", 16);
    family("holyg_fire_spew", 16);
    family("holyg_fire_smoke", 12);
    family("holyg_fire_ring24", 24);
    family("holyg_fire_ring", 16);
    family("holyg_fire_flare", 8);
    family("holyg_fire_crack", 6);
    family("holyg_fire_lava", 12);
    family("holyg_fire_twinkle", 16);
    family("holyg_fire_ember", 12);
    family("holyg_fire_cast", 16);
    family("holyg_fire_tring24", 24);
    family("holyg_fire_ray", 8);
    family("holyg_fire_lick", 8);
    family("holyg_fire_afterglow", 8);
    family("fire_flare", 8);
    family("fire_ray", 8);
    family("fire_afterglow", 8);
    family("fire_twinkle", 16);
    family("fire_flare_big", 8);
    family("fire_twinkle_big", 16);
    family("rock", 4);
    family("deepslate_chip", 4);
    // Holy
    family("holy_flare", 8);
    family("holy_ray", 8);
    family("holy_glow", 8);
    family("holy_twinkle", 16);
    family("holy_ring", 16);
    family("holy_mote", 16);
    family("holy_cast", 16);
    family("holy_leaf10", 10);
    // Lightning
    for (String f : new String[]{"lightning_bolt", "lightning_bolt_plain", "lightning_bolt_wide",
        "lightning_crackle", "lightning_impact", "lightning_splash", "lightning_pillar",
        "lightning_crater"}) {
      family(f, 16);
    }
    family("lightning_spark", 32);
    family("lightning_fire_ring24", 24);
    family("lightning_fire_crack", 6);
    family("lightning_splash_top", 16);
    family("dark_rift", 8);
    family("dark_eye", 16);
    family("dark_tendril", 8);
    family("blood_fire_smoke", 12);
    family("blood_flame", 16);
    family("rot_butterfly", 16);
    family("holy_dust", 16);
    // Per-school role families
    for (String s : new String[]{"frost", "dark", "blood", "poison", "gravity", "rot", "lightning"}) {
      // For "frost" this yields frost_spew through frost_ring_big at 16 frames, and the next line
      // adds frost_flare through frost_flare_big at 8, so 13 families per school and 91 over the
      // seven.
      for (String f : new String[]{"spew", "trail", "twinkle", "ring", "spew_big", "twinkle_big", "ring_big"}) family(s + "_" + f, 16);
      for (String f : new String[]{"flare", "chip", "ray", "cloud", "afterglow", "flare_big"}) family(s + "_" + f, 8);
    }
    // Frenzy and velvet
    for (String s : new String[]{"frenzy", "velvet"}) for (String r : new String[]{"spew","trail","twinkle","ring","streak","contact","flare","chip","ray","cloud","afterglow"}) family(s + "_" + r, 8);
    family("gravity_flame", 16);
    // A one-frame family, so its art never animates.
    family("cursed_blood_trace", 1);
    // Death
    family("death_flame", 16); family("death_smoke", 16); family("death_filament", 16); family("death_vapor", 16);
    // Air (waterfowl aftermath)
    family("air_streak", 8); family("air_wisp", 8); family("air_mote", 8);
    // Holy (holyg prefix) role families
    for (String f : new String[]{"spew","trail","twinkle","ring","spew_big","twinkle_big","ring_big","streak","contact"}) family("holyg_" + f, 16);
    for (String f : new String[]{"flare","chip","ray","cloud","afterglow","flare_big"}) family("holyg_" + f, 8);
    family("dark_soul", 16);
    family("frost_flake", 8);
    family("stone_crack", 8);
  }

  /**
   * The supplier delays building the type until the registry event fires; true is the vanilla
   * override-limiter flag of SimpleParticleType.
   */
  private static void family(String name, int frames) {
    FAMILIES.put(name, PARTICLES.register(name, () -> new SimpleParticleType(true)));
    FRAMES.put(name, frames);
  }

  public static void register(IEventBus bus) {
    // Must be given the mod event bus during construction, or none of the queued families are
    // created.
    PARTICLES.register(bus);
  }

  /** The registered type for a family, or {@code null} when it never registered. */
  public static SimpleParticleType type(String family) {
    // An unknown name gives null; for a known name, holder.get() needs registration to have
    // completed first.
    var holder = FAMILIES.get(family);
    return holder == null ? null : holder.get();
  }
}
