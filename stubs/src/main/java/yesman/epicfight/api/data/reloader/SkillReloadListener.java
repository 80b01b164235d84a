// Stand-in for Epic Fight: SkillReloadListener, looks skills up in the skill registry.
package yesman.epicfight.api.data.reloader;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

import yesman.epicfight.registry.EpicFightRegistries;
import yesman.epicfight.skill.Skill;

public final class SkillReloadListener {
    private SkillReloadListener() {
    }

    public static Skill getSkill(String id) {
        ResourceLocation key = id == null ? null : ResourceLocation.tryParse(id);
        return key == null ? null : EpicFightRegistries.SKILL.get(key);
    }

    public static List<Skill> getSkills(Predicate<Skill> filter) {
        List<Skill> skills = new ArrayList<>();
        for (Skill skill : EpicFightRegistries.SKILL) {
            if (filter.test(skill)) skills.add(skill);
        }
        return skills;
    }
}
