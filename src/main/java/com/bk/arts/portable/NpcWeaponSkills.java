/*
 * Plays a named weapon skill's effects for a caster that is not a player. All the work runs inside
 * WeaponDirection.run: it stops if the caster is dead or not on a server level, takes damage from
 * the caster's attack-damage attribute, and casts the vacuum-slash morph from a blade origin.
 */
package com.bk.arts.portable;

import com.bk.arts.vfx.effect.AimLock;
import com.bk.arts.vfx.effect.ArtOrigin;
import com.bk.arts.vfx.effect.Element;
import com.bk.arts.vfx.effect.ElementalArts;
import com.bk.arts.vfx.effect.InfusedArts;
import com.bk.arts.vfx.effect.Morphs;
import com.bk.arts.vfx.effect.WeaponDirection;
import com.bk.arts.vfx.flight.School;
import com.bk.arts.vfx.flight.SkillFx;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Weapon-skill effects for non-player casters. Only the vacuum slash has an effect here.
 */
public final class NpcWeaponSkills {

    private NpcWeaponSkills() {
    }

    /**
     * The skill name must match "VACUUM" exactly; any other name, or null, does nothing.
     */
    public static void contact(LivingEntity caster, String skill) {
        WeaponDirection.run(caster, () -> {
            if (!caster.isAlive() || !(caster.level() instanceof ServerLevel level)) {
                return;
            }
            if ("VACUUM".equals(skill)) {
                float damage = (float) caster.getAttributeValue(Attributes.ATTACK_DAMAGE);
                Morphs.Skill morph = Morphs.Skill.VACUUM_SLASH;
                InfusedArts.mark(caster);
                // Without an elemental morph, a plain wind arc is fired instead.
                if (Morphs.of(morph, Element.of(caster)) == Morphs.Type.NONE) {
                    // The arc deals 60% of the attack damage, so 10 damage gives a 6-damage arc.
                    SkillFx.arcFor(level, caster, School.WIND, ArtOrigin.blade(caster, 1.8, 0.0),
                            AimLock.lookOr(caster), 0.0F, damage * 0.6F);
                }
                ElementalArts.look(caster, morph);
                // The morph uses the same blade origin as the wind arc, but is cast at the
                // caster's ground point.
                ArtOrigin.castFrom(ArtOrigin.blade(caster, 1.8, 0.0), () ->
                        ElementalArts.cast(level, caster, ArtOrigin.ground(caster), damage, morph, 0.0F));
            }
        });
    }
}
