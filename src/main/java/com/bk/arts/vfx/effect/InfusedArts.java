package com.bk.arts.vfx.effect;

import com.bk.arts.art.RosterAnimations;
import com.bk.arts.compat.DamageBonusLink;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.damagesource.EpicFightDamageSource;

/**
 * Damage balance for infused weapon arts: the steel hit of an infused art is scaled down,
 * detached spells and beams get their own gain, and plain (non-elemental) skills get a small bonus.
 *
 * <p>An infused hit is recognised from the attacking animation's registry id; {@link #mark}
 * additionally opens a short window in which the attacker's hits count as infused.
 */
@EventBusSubscriber(modid = "bks_weapon_arts")
public final class InfusedArts {
    /**
     * 20 steel damage from an infused art becomes 10.
     */
    public static final float STEEL_SHARE = 0.5f;
    public static final float SPELL_GAIN = 1.5f;
    public static final float BEAM_GAIN = 2.0f;
    public static final double STEEL_POISE = 0.7;
    public static final float PLAIN_GAIN = 1.2f;
    /**
     * Game ticks; marked at game time 1000, the window still counts at 1050, since expiry is
     * strictly later than until.
     */
    private static final int WINDOW_TICKS = 50;
    private static final Map<UUID, Window> WINDOW = new ConcurrentHashMap<>();

    /**
     * The owner entity is kept, so a different entity that has the same UUID does not match.
     */
    private record Window(net.minecraft.world.entity.LivingEntity owner, long until,
                          AnimationRelease.Token source) {
    }

    private InfusedArts() {
    }

    /**
     * Server side only. A new mark replaces the caster's current window.
     */
    public static void mark(LivingEntity caster) {
        if (caster != null && !caster.level().isClientSide()) {
            WINDOW.put(caster.getUUID(), new Window(caster,
                    caster.level().getGameTime() + WINDOW_TICKS, AnimationRelease.capture(caster)));
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (WINDOW.isEmpty()) return;
        // The concurrent map allows removal during forEach. Windows are pruned here and also
        // lazily in infused.
        WINDOW.forEach((id, window) -> {
            if (window.owner().level().getGameTime() > window.until()
                    || window.source().cancelledSnapshot()) WINDOW.remove(id, window);
        });
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Windows must not outlive the server they were opened on.
        WINDOW.clear();
    }

    /** Whether this attacker currently delivers steel + element rather than a plain art. */
    public static boolean infused(LivingEntity attacker, DynamicAnimation animation) {
        // An attacker with no element is never infused, whatever the animation or window.
        if (attacker == null || Element.of(attacker) == Element.NONE) return false;
        if (animation != null) {
            ResourceLocation id = animation.getRegistryName();
            if (id != null && "bks_weapon_arts".equals(id.getNamespace())) {
                String path = id.getPath();
                // trail-only animations are never infused
                if (Morphs.trailOnlyAnimation(path)) return false;
                // roster clips count as infused only when they deal independent damage
                String clip = path.substring(path.lastIndexOf('/') + 1);
                if (RosterAnimations.timeline().clip(clip) != null)
                    return RosterEffectBindings.hasIndependentDamage(clip, attacker);
                // any other animation of this mod counts as infused
                return true;
            }
        }
        Window window = WINDOW.get(attacker.getUUID());
        if (window == null) return false;
        // A window from another entity, an expired one or one whose source animation was cancelled
        // is dropped.
        if (window.owner() != attacker || attacker.level().getGameTime() > window.until()
                || window.source().cancelledSnapshot()) {
            WINDOW.remove(attacker.getUUID(), window);
            return false;
        }
        return true;
    }

    /** Whether a non-elemental attacker's skill gets the plain damage bonus. */
    public static boolean plainSkill(LivingEntity attacker, DynamicAnimation animation) {
        // Only attackers with no element qualify; vacuum and vortex paths never do.
        if (attacker == null || animation == null || Element.of(attacker) != Element.NONE) return false;
        ResourceLocation id = animation.getRegistryName();
        if (id == null) return false;
        String path = id.getPath();
        if (path.contains("vacuum") || path.contains("vortex")) return false;
        // Any namespace qualifies when the path contains "stance_attack".
        return "bks_weapon_arts".equals(id.getNamespace()) || path.contains("stance_attack");
    }

    public static float spellShare(float damage, Morphs.Type type) {
        // For example, 10 becomes 20 for a beam and 15 for any other type.
        return damage * (type == Morphs.Type.BEAM ? BEAM_GAIN : SPELL_GAIN);
    }

    public static double steelPoise(LivingEntity attacker, DynamicAnimation animation) {
        return infused(attacker, animation) ? STEEL_POISE : 1.0;
    }

    /**
     * High priority so the scaling is in place before normal-priority listeners read the amount.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onHurt(LivingIncomingDamageEvent event) {
        if (!(event.getSource() instanceof EpicFightDamageSource source)
                || !(source.getEntity() instanceof LivingEntity attacker)) return;
        AnimationManager.AnimationAccessor<? extends StaticAnimation> accessor = source.getAnimation();
        DynamicAnimation animation = accessor == null ? null : accessor.get();
        // The infused halving takes precedence; the plain bonus applies only to hits that are not
        // infused.
        if (infused(attacker, animation)) event.setAmount(event.getAmount() * STEEL_SHARE);
        else if (plainSkill(attacker, animation)) {
            // Passes an extra fraction of 0.2, which is PLAIN_GAIN minus one.
            event.setAmount(com.bk.arts.compat.DamageBonusLink.apply(event, event.getAmount(), 1, PLAIN_GAIN - 1.0f));
        }
    }
}
