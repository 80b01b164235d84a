// Stand-in for Epic Fight: SkillConsumeEvent, a skill about to take its resource; listeners may change or cancel it.
package yesman.epicfight.api.event.types.player;

import yesman.epicfight.skill.Skill;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public class SkillConsumeEvent {
    private final PlayerPatch<?> playerpatch;
    private final Skill skill;
    private Skill.Resource resourceType;
    private float amount;
    private boolean canceled;

    public SkillConsumeEvent(PlayerPatch<?> playerpatch, Skill skill, Skill.Resource resourceType, float amount) {
        this.playerpatch = playerpatch;
        this.skill = skill;
        this.resourceType = resourceType;
        this.amount = amount;
    }

    public LivingEntityPatch<?> getEntityPatch() {
        return playerpatch;
    }

    public Skill getSkill() {
        return skill;
    }

    public Skill.Resource getResourceType() {
        return resourceType;
    }

    public void setResourceType(Skill.Resource resourceType) {
        this.resourceType = resourceType;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void cancel() {
        this.canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
