// Stand-in for Epic Fight: SkillBuilder, the settings a skill is built from.
package yesman.epicfight.skill;

import net.minecraft.resources.ResourceLocation;

public class SkillBuilder<B extends SkillBuilder<B>> {
    protected ResourceLocation registryName;
    protected SkillCategory category;
    protected Skill.ActivateType activateType = Skill.ActivateType.ONE_SHOT;
    protected Skill.Resource resource = Skill.Resource.NONE;
    protected float consumption;

    @SuppressWarnings("unchecked")
    public B setRegistryName(ResourceLocation registryName) {
        this.registryName = registryName;
        return (B) this;
    }

    @SuppressWarnings("unchecked")
    public B setCategory(SkillCategory category) {
        this.category = category;
        return (B) this;
    }

    @SuppressWarnings("unchecked")
    public B setActivateType(Skill.ActivateType activateType) {
        this.activateType = activateType;
        return (B) this;
    }

    @SuppressWarnings("unchecked")
    public B setResource(Skill.Resource resource) {
        this.resource = resource;
        return (B) this;
    }

    @SuppressWarnings("unchecked")
    public B setConsumption(float consumption) {
        this.consumption = consumption;
        return (B) this;
    }
}
