// Stand-in for Epic Fight: SkillContainer, one slot of a player: its skill, cooldown resource and casting.
package yesman.epicfight.skill;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import yesman.epicfight.api.event.EpicFightEventHooks;
import yesman.epicfight.api.event.types.player.SkillConsumeEvent;
import yesman.epicfight.network.server.SPChangeSkill;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

public class SkillContainer {
    private final PlayerPatch<?> executor;
    private final SkillSlot slot;
    private Skill skill;
    private float resource;
    private boolean activated;

    public SkillContainer(PlayerPatch<?> executor, SkillSlot slot) {
        this.executor = executor;
        this.slot = slot;
    }

    public Skill getSkill() {
        return skill;
    }

    /** Puts a skill in the slot, ready to cast. */
    public boolean setSkill(Skill skill) {
        if (this.skill == skill) return false;
        this.skill = skill;
        this.activated = false;
        this.resource = getMaxResource();
        return true;
    }

    public SkillSlot getSlot() {
        return slot;
    }

    public PlayerPatch<?> getExecutor() {
        return executor;
    }

    public boolean isEmpty() {
        return skill == null;
    }

    public float getResource() {
        return resource;
    }

    public void setResource(float resource) {
        this.resource = Math.max(0.0F, Math.min(getMaxResource(), resource));
    }

    public float getMaxResource() {
        return skill == null ? 0.0F : skill.getConsumption();
    }

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    /**
     * Server cast: the skill must be executable, SkillConsumeEvent may change or cancel the payment,
     * the (possibly changed) resource must cover it; then it is paid and the skill runs.
     */
    public boolean requestCasting(ServerPlayerPatch executor, CompoundTag arguments) {
        if (skill == null || executor == null || !skill.canExecute(this)) return false;
        SkillConsumeEvent event = new SkillConsumeEvent(executor, skill, skill.getResourceType(), skill.getDefaultConsumptionAmount(executor));
        executor.getEventListener().triggerEvents(EpicFightEventHooks.Player.CONSUME_SKILL, event);
        if (event.isCanceled()) return false;
        Skill.Resource resourceType = event.getResourceType() == null ? Skill.Resource.NONE : event.getResourceType();
        if (!resourceType.predicate.canExecute(this, executor, event.getAmount())) return false;
        resourceType.consumer.consume(this, executor, event.getAmount());
        executor.resetActionTick();
        skill.executeOnServer(this, arguments == null ? new CompoundTag() : arguments);
        return true;
    }

    public void tick() {
        if (skill != null && resource < getMaxResource()) {
            setResource(resource + skill.getCooldownRegenPerSecond(executor) / 20.0F);
        }
    }

    public CustomPacketPayload createSyncPacketToLocalPlayer() {
        return new SPChangeSkill(executor.getOriginal().getId(), slot.toString(), skill == null ? "" : String.valueOf(skill.getRegistryName()));
    }

    public CustomPacketPayload createSyncPacketToRemotePlayer() {
        return createSyncPacketToLocalPlayer();
    }
}
