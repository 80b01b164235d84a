/*
 * Exposes one weapon art as an instant, zero-cost, single-level Iron's Spells spell that can only
 * fire from the player's live main-hand weapon. Casting is checked in stages. Scroll casts are
 * refused, the held weapon must resolve to the same art as this spell, and the player must be in
 * Epic Fight mode. Arts with a delayed release also need an entity state that allows skills. Once
 * the spell system accepts the cast, onCast checks the weapon again on the server and hands the
 * spell path to ArtSpellInputs, which sends the press and any scheduled release.
 */
package com.bk.arts.compat.irons;

import com.bk.arts.art.WeaponArt;
import com.bk.arts.art.WeaponArts;
import com.bk.arts.config.SkillCostConfig;
import com.bk.arts.scroll.ArtCatalogue;
import com.bk.arts.scroll.ArtStamp;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastResult;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import io.redspace.ironsspellbooks.api.util.AnimationHolder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/** One synthetic no-cost ISS spell that casts a currently equipped art. */
public final class ArtSpell extends AbstractSpell {

    /**
     * Registry id in the bks_weapon_arts namespace; its path is the key ArtSpellInputs uses to
     * pick stance and release behaviour.
     */
    private final ResourceLocation spellId;
    /**
     * Art id this spell stands for, compared after normalization against the weapon's stamped or
     * native art.
     */
    private final String artId;
    private final DefaultConfig config;

    /**
     * Cooldown zero, max level one and every mana and power value zeroed, so the art's own input
     * rules, not the spell system, limit how often it fires.
     */
    public ArtSpell(String id, String artId, ResourceLocation school) {
        this.spellId = ResourceLocation.fromNamespaceAndPath("bks_weapon_arts", id);
        this.artId = artId;
        this.config = new DefaultConfig().setMinRarity(SpellRarity.COMMON).setSchoolResource(school).setMaxLevel(1)
            .setCooldownSeconds(0).setAllowCrafting(true).build();
        this.baseManaCost = 0;
        this.manaCostPerLevel = 0;
        this.baseSpellPower = 0;
        this.spellPowerPerLevel = 0;
    }

    @Override public ResourceLocation getSpellResource() { return spellId; }
    @Override public DefaultConfig getDefaultConfig() { return config; }
    @Override public CastType getCastType() { return CastType.INSTANT; }
    @Override public boolean requiresLearning() { return false; }
    @Override public boolean isEnabled() {
        // Excluding either the art id or the spell id in the config disables the entry.
        return !SkillCostConfig.isExcluded(artId)
            && !SkillCostConfig.isExcluded(spellId.getPath())
            && super.isEnabled();
    }

    @Override @SuppressWarnings("removal") public AnimationHolder getCastStartAnimation() { return AnimationHolder.none(); }
    @Override @SuppressWarnings("removal") public AnimationHolder getCastFinishAnimation() { return AnimationHolder.none(); }
    @Override public java.util.Optional<SoundEvent> getCastStartSound() { return java.util.Optional.empty(); }
    @Override public java.util.Optional<SoundEvent> getCastFinishSound() { return java.util.Optional.empty(); }
    @Override public MutableComponent getDisplayName(Player player) {
        return ArtCatalogue.displayName(ArtCatalogue.canonical(artId)).copy();
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int level, LivingEntity caster) {
        List<MutableComponent> info = new ArrayList<>();
        info.add(Component.translatable("tooltip.bks_weapon_arts.irons_equipped_art"));
        info.add(Component.translatable("tooltip.bks_weapon_arts.irons_native_cost"));
        // Stance arts get an extra line because a second cast while in the stance releases it
        // instead of pressing again.
        if (ArtSpellInputs.stance(spellId.getPath())) {
            info.add(Component.translatable("tooltip.bks_weapon_arts.irons_stance_toggle"));
        }
        return info;
    }

    /**
     * The stamp wins. A stamp matching this spell passes only if the catalogue resolves it, and a
     * different stamp fails outright. Only an unstamped weapon falls back to the player's native
     * art from WeaponArts.
     */
    private boolean matchesWeapon(Player player) {
        if (ArtCatalogue.categoryOf(player.getMainHandItem()) == null) return false;
        String held = normalized(ArtStamp.get(player.getMainHandItem()));
        String wanted = normalized(artId);
        if (wanted.equals(held)) return ArtCatalogue.resolves(wanted);
        if (held != null) return false;
        WeaponArt own = WeaponArts.artOf(player);
        return own != null && wanted.equals(normalized(own.id()));
    }

    /**
     * Maps an id through its canonical form and any portable redirect, then to the enum's own id
     * when one exists, so different spellings of the same art compare equal; null stays null.
     */
    private static String normalized(String id) {
        if (id == null) return null;
        String resolved = com.bk.arts.portable.PortableArts.redirect(ArtCatalogue.canonical(id));
        WeaponArt own = WeaponArt.byId(resolved);
        return own == null ? resolved : own.id();
    }

    @Override
    @SuppressWarnings("removal")
    public CastResult canBeCastedBy(int level, CastSource source, MagicData data, Player player) {
        // Never let a physical scroll or ordinary ItemStack NBT become an
        // unsheathed art. Only the live matching weapon can expose this entry.
        if (source == CastSource.SCROLL) {
            return new CastResult(CastResult.Type.FAILURE,
                Component.translatable("ui.bks_weapon_arts.irons_scroll_pattern"));
        }
        if (!matchesWeapon(player)) {
            return new CastResult(CastResult.Type.FAILURE,
                Component.translatable("ui.bks_weapon_arts.irons_matching_art"));
        }
        // Without a patch, or outside Epic Fight mode, the art cannot play.
        PlayerPatch<?> patch = EpicFightCapabilities.getEntityPatch(player, PlayerPatch.class);
        if (patch == null || patch.getPlayerMode() != PlayerPatch.PlayerMode.EPICFIGHT) {
            return new CastResult(CastResult.Type.FAILURE, Component.translatable("ui.bks_weapon_arts.sheathed"));
        }
        int delay = ArtSpellInputs.releaseDelay(spellId.getPath());
        // The busy check applies only to arts with a timed release; other arts reach the spell
        // system's checks even while the entity state forbids skills.
        if (delay > 0 && !patch.getEntityState().canUseSkill()) {
            return new CastResult(CastResult.Type.FAILURE, Component.translatable("ui.bks_weapon_arts.busy"));
        }
        // The spell system's own checks run last, so the art-specific failure messages take
        // precedence.
        return super.canBeCastedBy(level, source, data, player);
    }

    @Override
    @SuppressWarnings("removal")
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource source, MagicData data) {
        // Runs only for a server player, and the weapon is checked again here, so a cast whose
        // weapon no longer matches sends no input.
        if (entity instanceof ServerPlayer player && matchesWeapon(player)) {
            ArtSpellInputs.cast(player, spellId.getPath());
        }
    }

}
