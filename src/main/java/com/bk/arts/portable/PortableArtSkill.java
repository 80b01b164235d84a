package com.bk.arts.portable;

import com.bk.arts.vfx.effect.Element;
import com.bk.arts.vfx.effect.Morphs;
import com.bk.arts.vfx.effect.WeaponDirection;

import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.weaponinnate.WeaponInnateSkill;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/**
 * A {@link WeaponInnateSkill} hosting one portable art.
 *
 * <p>The cast logic itself is a plain {@link Consumer Consumer<ServerPlayerPatch>}.
 * {@link #executeOnServer} first runs EpicFight's own
 * {@link WeaponInnateSkill#executeOnServer}, then invokes that logic.
 */
public class PortableArtSkill extends WeaponInnateSkill {
    private final Consumer<ServerPlayerPatch> cast;
    private final ResourceLocation icon;

    /** Build with the default icon lookup. */
    public PortableArtSkill(WeaponInnateSkill.Builder<?> builder, Consumer<ServerPlayerPatch> cast) {
        this(builder, cast, null);
    }

    /**
     * @param icon an explicit icon to use, or {@code null} to keep the default icon lookup.
     */
    public PortableArtSkill(WeaponInnateSkill.Builder<?> builder, Consumer<ServerPlayerPatch> cast, ResourceLocation icon) {
        super(builder);
        this.cast = cast;
        this.icon = icon;
    }

    @Override
    public ResourceLocation getSkillTexture() {
        // A null icon falls back to EpicFight's default texture lookup.
        return icon != null ? icon : super.getSkillTexture();
    }

    /** Whether this art needs a chosen direction before it may be cast. */
    private boolean requiresDirection(ServerPlayerPatch player) {
        var key = getRegistryName();
        // A skill without a registry name never requires a direction.
        if (key == null) {
            return false;
        }
        var path = key.getPath();

        // These two arts always need a direction, whatever the wielder's element.
        if (path.equals("vacuum_slash") || path.equals("carian_piercer")){
            return true;
        }

        // Morphs: ask which effect this skill spawns for the wielder's element.
        var morphSkill = switch (path) {
            case "lions_claw" -> Morphs.Skill.LIONS_CLAW;
            case "impaling_thrust" -> Morphs.Skill.IMPALING_THRUST;
            case "spinning_slash" -> Morphs.Skill.SPINNING_SLASH_1;
            case "sword_dance" -> Morphs.Skill.SWORD_DANCE;
            case "elemental_slash" -> Morphs.Skill.ELEMENTAL_SLASH;
            case "elemental_strike" -> Morphs.Skill.ELEMENTAL_STRIKE_1;
            default -> null;
        };
        if (morphSkill == null) {
            return false;
        }
        // A direction is needed only when the effect for this element has one of the listed aimed
        // shapes.
        return switch (com.bk.arts.vfx.effect.Morphs.of(morphSkill,
                com.bk.arts.vfx.effect.Element.of(player.getOriginal()))) {
            case SLASH, ARC, SPECTRAL, SPEW, BEAM, SPEAR, PATH -> true;
            default -> false;
        };
    }

    @Override
    public void executeOnServer(SkillContainer container, CompoundTag args) {
        // Executors that are not server players skip the direction check and reach super.
        if (container.getExecutor() instanceof ServerPlayerPatch player
                && requiresDirection(player)
                && !WeaponDirection.available(player.getOriginal())) {
            // No direction available: return before super so nothing is executed.
            return;
        }
        // EpicFight's own execution runs first, and the cast logic follows it.
        super.executeOnServer(container, args);
        // Only server players get the cast logic; any other executor gets only the base execution.
        if (container.getExecutor() instanceof ServerPlayerPatch player) {
            this.cast.accept(player);
        }
    }
}
