/*
 * Replaces the trail settings of marked animation clips with the ones defined by the renderer of
 * the item held in the trail's hand, but leaves the trail unchanged when a TrailBand class with a
 * matching rebuild method can be loaded. Callers mark and unmark clips in a shared set, and
 * restore is then asked for each trail look. restore returns its input untouched unless every
 * check passes. restoreLook copies over only the item values that are actually set.
 */
package com.bk.arts.client;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.client.animation.property.TrailInfo;
import yesman.epicfight.client.ClientEngine;
import yesman.epicfight.client.events.engine.RenderEngine;
import yesman.epicfight.client.renderer.patched.item.RenderItemBase;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/// Gives the trails of marked animations the look of the held item's own
/// trail, unless the TrailBand rebuild hook is present to do that instead.
public final class EquippedTrailFallback {
    /**
     * Weak keys let an unreferenced clip drop out without an unmark, and the synchronized wrapper
     * lets mark, unmark and contains be called from different threads.
     */
    private static final Set<StaticAnimation> EQUIPPED =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private EquippedTrailFallback() {}

    static void mark(StaticAnimation clip) {
        EQUIPPED.add(clip);
    }

    static void unmark(StaticAnimation clip) {
        EQUIPPED.remove(clip);
    }

    public static TrailInfo restore(TrailInfo look, LivingEntityPatch<?> owner,
            AssetAccessor<? extends StaticAnimation> clip) {
        // Any missing input returns the look as given, which includes returning null for a null
        // look.
        if (look == null || owner == null || clip == null || owner.getOriginal() == null) {
            return look;
        }
        // Any runtime or linkage error while resolving the clip counts as not marked, so the
        // original look is kept.
        try {
            if (!EQUIPPED.contains(clip.get())) {
                return look;
            }
        } catch (RuntimeException | LinkageError lifecycle) {
            return look;
        }
        // Reading AVAILABLE triggers the nested class's initializer, so the probe runs once, on
        // first use.
        if (ArmamentsSkinSupport.AVAILABLE) {
            return look;
        }
        ClientEngine client = ClientEngine.getInstance();
        if (client == null) {
            return look;
        }
        // A look with no hand is treated as a main-hand trail.
        InteractionHand hand = look.hand() == null ? InteractionHand.MAIN_HAND : look.hand();
        ItemStack held = ((LivingEntity) owner.getOriginal()).getItemInHand(hand);
        if (held.isEmpty()) {
            return look;
        }
        RenderItemBase renderer = RenderEngine.getInstance().getItemRenderer(held);
        return renderer == null ? look : restoreLook(look, renderer.trailInfo());
    }

    /**
     * Held values win only where they are set. For example, held colour (-1, 0.5, 0.5) keeps all
     * three fallback channels, because one negative channel skips the whole colour, and a lifetime
     * of 0 keeps the fallback lifetime.
     */
    static TrailInfo restoreLook(TrailInfo fallback, TrailInfo held) {
        if (held == null) {
            return fallback;
        }
        var look = fallback.unpackAsBuilder();
        if (held.start() != null) {
            look.startPos(held.start());
        }
        if (held.end() != null) {
            look.endPos(held.end());
        }
        if (held.rCol() >= 0.0F && held.gCol() >= 0.0F && held.bCol() >= 0.0F) {
            look.r(held.rCol()).g(held.gCol()).b(held.bCol());
        }
        if (held.trailLifetime() > 0) {
            look.lifetime(held.trailLifetime());
        }
        if (held.interpolateCount() > 0) {
            look.interpolations(held.interpolateCount());
        }
        if (held.texturePath() != null) {
            look.texture(held.texturePath());
        }
        if (held.blockLight() >= 0) {
            look.blockLight(held.blockLight());
        }
        if (held.skyLight() >= 0) {
            look.skyLight(held.skyLight());
        }
        return look.create();
    }

    /// Detected once: whether TrailBand#rebuild is present, in which case this
    /// fallback steps aside.
    private static final class ArmamentsSkinSupport {
        static final boolean AVAILABLE = probe();

        private static boolean probe() {
            try {
                // Passing false loads the class without running its static initializer, and
                // getMethod succeeds only for a public method with exactly these three parameter
                // types.
                var band = Class.forName("com.er.client.TrailBand", false,
                        EquippedTrailFallback.class.getClassLoader());
                band.getMethod("rebuild", TrailInfo.class,
                        LivingEntityPatch.class, AssetAccessor.class);
                return true;
            } catch (ReflectiveOperationException | SecurityException | LinkageError expected) {
                return false;
            }
        }
    }
}
