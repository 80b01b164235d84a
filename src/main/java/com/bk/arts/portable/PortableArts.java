package com.bk.arts.portable;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import yesman.epicfight.registry.EpicFightRegistries;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillBuilder;
import yesman.epicfight.skill.weaponinnate.WeaponInnateSkill;

/**
 * Entry point for the portable weapon arts: registers every port as a weapon-innate skill and
 * keeps track of which original art each port replaces or is attributed to.
 */
public final class PortableArts {
    /** The register all portable arts are added to. */
    public static final DeferredRegister<Skill> SKILLS =
            DeferredRegister.create(EpicFightRegistries.Keys.SKILL, "bks_weapon_arts");

    /**
     * Each replaced original key mapped to the port that takes its place, lower-cased on the
     * original's side.
     */
    private static final Map<String, String> REPLACEMENTS = new HashMap<>();

    /**
     * Each port's own key mapped to the original key it is attributed to, lower-cased.
     */
    private static final Map<String, String> ORIGINS = new HashMap<>();

    private PortableArts() {}

    /**
     * Builds both ports into the {@link #SKILLS} register, then attaches the register to the mod bus.
     */
    public static void register(IEventBus modBus) {
        Worker worker = new Worker();
        // Both builders write into the same SKILLS register and the same maps, so a later entry
        // for an existing key overwrites an earlier one.
        PortableNightfallArts.build(worker);
        PortableErArts.build(worker);
        // Ports must be queued before the register's RegisterEvent fires, so building comes first.
        SKILLS.register(modBus);
    }

    /**
     * How a port is registered.
     */
    public static final class Worker {
        /**
         * Registers one port as a weapon-innate skill.
         */
        public DeferredHolder<Skill, Skill> build(
                String name,
                Function<WeaponInnateSkill.Builder<?>, ? extends WeaponInnateSkill> construct,
                Consumer<SkillBuilder<?>> configure) {
            // The namespace must match the one SKILLS was created with.
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", name);
            // The supplier runs later, when the register fires, so construct and configure are not
            // called here.
            return SKILLS.register(name, () -> {
                var builder = WeaponInnateSkill.createWeaponInnateBuilder(construct);
                configure.accept(builder);
                return builder.build(id);
            });
        }
    }

    /**
     * The port that takes the place of {@code origin} if it has one, and {@code origin} itself
     * otherwise.
     */
    public static String redirect(String origin) {
        if (origin == null) {
            return null;
        }
        // The lookup ignores case, but an unmatched origin is returned with its own casing.
        String port = REPLACEMENTS.get(origin.toLowerCase(Locale.ROOT));
        return port != null ? port : origin;
    }

    /**
     * Replaces the original art {@code origin} by the port called {@code port}, in the mod's domain,
     * and attributes the port to it.
     */
    static void replaces(String origin, String port) {
        origin = origin.toLowerCase(Locale.ROOT);
        // The port keeps its casing here, and only the ORIGINS key is lower-cased.
        // replaces("Foo:Bar", "Baz") stores "foo:bar" mapped to "bks_weapon_arts:Baz", and
        // "bks_weapon_arts:baz" mapped to "foo:bar".
        port = "bks_weapon_arts:" + port;

        REPLACEMENTS.put(origin, port);
        ORIGINS.put(port.toLowerCase(Locale.ROOT), origin);
    }

    /**
     * Attributes {@code port} to the original art {@code origin} without making the port replace it.
     */
    static void attributedTo(String origin, String port) {
        // Unlike replaces, this leaves redirect unchanged for the origin.
        ORIGINS.put(
                ("bks_weapon_arts:" + port).toLowerCase(Locale.ROOT), origin.toLowerCase(Locale.ROOT));
    }

    /**
     * The original key {@code skill} is attributed to after redirection, or the redirected key itself
     * when it has none.
     */
    public static String originOf(String skill) {
        if (skill == null) {
            return null;
        }
        // A replaced original resolves to its port, then back to the lower-cased original. For
        // example, originOf("Foo:Bar") gives "foo:bar".
        String port = redirect(skill);
        String origin = ORIGINS.get(port.toLowerCase(Locale.ROOT));
        return origin != null ? origin : port;
    }
}
