package com.bk.arts.vfx;

import com.bk.arts.BKWeaponArts;
import com.bk.arts.art.ArtAnimations;
import com.bk.arts.scroll.ArtStamp;
import com.bk.arts.vfx.effect.AimLock;
import com.bk.arts.vfx.effect.ArtOrigin;
import com.bk.arts.vfx.effect.Element;
import com.bk.arts.vfx.effect.ElementalArts;
import com.bk.arts.vfx.effect.Morphs;

import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.types.ComboAttackAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * Fires an elemental art when a player's stance attack clip reaches its fire time. The art is cast
 * from the blade (via {@code ArtOrigin.blade}) once per swing; the aim is frozen at the same moment.
 * Server-side only.
 */
public final class StanceArtFiring {
    private static final String GS_MAGIC = "stance_moonlight";
    private static final String KATANA_MAGIC = "katana_stance_magic";

    private StanceArtFiring() {}

    // The table is built lazily on first use and then cached.
    private record Swing(
            AnimationManager.AnimationAccessor<? extends StaticAnimation> clip,
            String magicArt, String effect, float power, float fireAt,
            float roll, float pitch, double drop, double forward
    ) {}

    /**
     * This is a plain static field with no locking, and it is only used from the server tick.
     */
    private static Swing[] table;

    private static Swing[] table() {
        Swing[] t = table;
        if (t != null) return t;
        // Animations not available yet: don't cache, so a later call can still build the table.
        if (ArtAnimations.KATANA_STANCE_ATTACK2 == null) return null;
        // Row order matters because the tick loop acts on the first playing row and returns. Every
        // row uses power 1.0, so dmg equals the attack damage. The greatsword rows cast at an
        // elapsed time of 0.55; the katana rows cast at 0.15 and 0.30.
        t = new Swing[]{
                new Swing(ArtAnimations.STANCE_ATTACK1, GS_MAGIC, "MOONVEIL", 1.0F, 0.55F, 70.0F,   0.0F, 0.2, 1.8D),
                new Swing(ArtAnimations.STANCE_ATTACK2, GS_MAGIC, "MOONVEIL", 1.0F, 0.55F, 150.0F, -60.0F, -0.75D, 1.05D),
                new Swing(ArtAnimations.GS_STANCE_ATTACK1, GS_MAGIC, "MOONVEIL", 1.0F, 0.55F, 70.0F,  0.0F, 0.2, 1.8D),
                new Swing(ArtAnimations.GS_STANCE_ATTACK2, GS_MAGIC, "MOONVEIL", 1.0F, 0.55F, 150.0F, -60.0F, -0.75D, 1.05D),
                new Swing(ArtAnimations.KATANA_STANCE_ATTACK1, KATANA_MAGIC, "MOONVEIL", 1.0F, 0.15F, 80.0F, 0.0F, 0.0D, 1.8D),
                new Swing(ArtAnimations.KATANA_STANCE_ATTACK2, KATANA_MAGIC, "MOONVEIL", 1.0F, 0.30F, -15.0F, 0.0F, 0.0D, 1.8D),
        };
        table = t;
        return t;
    }

    /** Matches a bare art id or its bks_weapon_arts: namespaced form. */
    private static boolean isArt(String stamped, String bareId) {
        if (stamped == null) return false;
        return stamped.equals(bareId) || stamped.equals("bks_weapon_arts:" + bareId);
    }

    /** One fire per (entity, clip): the swing animation persists for several ticks past its fire time. */
    private static final WeakHashMap<LivingEntity, Object> FIRED = new WeakHashMap<>();
    /** One aim capture per (entity, clip). */
    private static final WeakHashMap<LivingEntity, Object> AIMED = new WeakHashMap<>();
    /** The clip a held-cast stance cut was started with. */
    private static final WeakHashMap<LivingEntity, Object> SPELL_PASS = new WeakHashMap<>();
    /** One stamp-vs-clip debug line per clip per swing. */
    private static final WeakHashMap<LivingEntity, Object> REPORTED = new WeakHashMap<>();

    @SubscribeEvent
    public static void onLivingTick(EntityTickEvent.Pre event) {
        if (!(event.getEntity() instanceof LivingEntity le)) return;
        // Only server-side players get here, so the latch maps never hold other entities.
        if (le.level().isClientSide || !(le instanceof Player player)) return;
        Swing[] table = table();
        if (table == null) return;
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(le, LivingEntityPatch.class);
        if (patch == null) {
            // No patch: drop stale latches before leaving.
            FIRED.remove(le);
            AIMED.remove(le);
            return;
        }
        Animator animator = patch.getAnimator();
        String stamped = ArtStamp.get(player.getMainHandItem());
        // All four latches are cleared only on a tick where no table clip is playing. That is the
        // bottom of this method, or the no-patch branch, which clears FIRED and AIMED.
        for (Swing swing : table) {
            AnimationManager.AnimationAccessor<? extends StaticAnimation> clip = swing.clip();
            AnimationPlayer play = playing(animator, clip);
            if (play == null) continue;
            // Debug line: says whether the weapon stamp matches the clip's art.
            if (BKWeaponArts.LOGGER.isDebugEnabled() && !clip.equals(REPORTED.get(le))) {
                REPORTED.put(le, clip);
                BKWeaponArts.LOGGER.debug("[stance] {} playing, weapon stamp={}, wants={} -> {}",
                        clip.registryName(), stamped, swing.magicArt(),
                        isArt(stamped, swing.magicArt()) ? "will throw" : "NO THROW (art mismatch)");
            }
            float elapsed = play.getElapsedTime();
            // Freeze the aim once the fire time is reached.
            if (elapsed >= swing.fireAt() && !clip.equals(AIMED.get(le))) {
                AIMED.put(le, clip);
                AimLock.capture(player);
            }
            if (elapsed < swing.fireAt()) return; // mid-wind-up — not this tick
            // If the same clip plays again with no clip-free tick in between, the latch is still
            // set and it does not fire again.
            if (clip.equals(FIRED.get(le))) return; // already fired for this swing
            // The latch is set before fire(), so an exception inside the cast still leaves this
            // swing marked as fired.
            FIRED.put(le, clip); // latch before firing so the swing fires once
            fire(player, swing);
            return;
        }
        FIRED.remove(le); // no attack clip is playing, so drop any stale latches
        AIMED.remove(le);
        REPORTED.remove(le);
        SPELL_PASS.remove(le);
    }

    /**
     * Held-cast entry: plays the stance's second attack clip (katana or greatsword) on the player.
     * {@code magic} records the clip as a spell pass for the player.
     */
    public static void castStanceCut(ServerPlayerPatch patch, boolean katana, boolean magic) {
        if (patch == null) return;
        AnimationManager.AnimationAccessor<ComboAttackAnimation> clip =
                katana ? ArtAnimations.KATANA_STANCE_ATTACK2 : ArtAnimations.GS_STANCE_ATTACK2;
        // The clip is null until the animations are registered; nothing is recorded or played
        // then.
        if (clip == null) return;
        if (magic) SPELL_PASS.put(patch.getOriginal(), clip);
        patch.playAnimationSynchronized(clip, 0.0F);
    }

    /** The animation player if it is running the given clip, else null. */
    private static AnimationPlayer playing(Animator animator, AssetAccessor<?> clip) {
        AnimationPlayer play = animator.getPlayerFor(null);
        // Only the animator's player for a null layer is checked.
        if (play == null || play.isEnd() || play.getAnimation() == null || clip == null) return null;
        // Compare paths only, ignoring namespaces.
        ResourceLocation ours = clip.registryName();
        ResourceLocation theirs = play.getAnimation().registryName();
        // Namespaces are ignored, so any playing animation with the same path counts as this clip.
        return ours != null && theirs != null && ours.getPath().equals(theirs.getPath()) ? play : null;
    }

    private static void fire(Player caster, Swing swing) {
        if (!(caster.level() instanceof ServerLevel level)) return;
        Morphs.Skill skill;
        // These are identity comparisons on the accessors. STANCE_ATTACK1, GS_STANCE_ATTACK1 and
        // any other clip fall through to GS_STANCE_1.
        if (swing.clip() == ArtAnimations.KATANA_STANCE_ATTACK1) skill = Morphs.Skill.KATANA_STANCE_1;
        else if (swing.clip() == ArtAnimations.KATANA_STANCE_ATTACK2) skill = Morphs.Skill.KATANA_STANCE_2;
        else if (swing.clip() == ArtAnimations.STANCE_ATTACK2 || swing.clip() == ArtAnimations.GS_STANCE_ATTACK2) {
            skill = Morphs.Skill.GS_STANCE_2;
        } else {
            skill = Morphs.Skill.GS_STANCE_1;
        }
        // No element: nothing to cast.
        Element e = Element.of(caster);
        if (e == Element.NONE) {
            return;
        }
        float dmg = (float) (caster.getAttributeValue(Attributes.ATTACK_DAMAGE) * swing.power());
        // Ground position is taken now, before the deferred cast runs.
        Vec3 groundTargetPos = ArtOrigin.ground(caster);
        ElementalArts.slashLook(caster, e, 24);
        // The blade origin is `forward` along the look and `drop` vertically, for example 1.8 and
        // 0.2 on the first greatsword swing.
        ArtOrigin.castFrom(ArtOrigin.blade(caster, swing.forward(), swing.drop()), swing.pitch(),
                () -> ElementalArts.cast(
                        level, caster, groundTargetPos, dmg, skill, swing.roll()));
    }
}
