// Stand-in for Epic Fight: PlayerPatch, a player's mode, stamina, skill containers and event listeners.
package yesman.epicfight.world.capabilities.entitypatch.player;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.player.Player;

import yesman.epicfight.api.event.EntityEventListener;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlot;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class PlayerPatch<T extends Player> extends LivingEntityPatch<T> {
    public enum PlayerMode {
        VANILLA, EPICFIGHT
    }

    /** Stamina regeneration waits this many ticks after the last action, then refills this share of the bar per tick. */
    private static final int STAMINA_REGEN_DELAY = 30;
    private static final float STAMINA_REGEN_SHARE = 0.01F;

    protected PlayerMode playerMode = PlayerMode.EPICFIGHT;
    protected float maxStamina = 15.0F;
    protected float stamina = 15.0F;
    protected int tickSinceLastAction;
    private final Map<SkillSlot, SkillContainer> skills = new LinkedHashMap<>();
    private final EntityEventListener eventListener = new EntityEventListener();

    public PlayerPatch(T original) {
        super(original);
        for (SkillSlot slot : SkillSlot.ENUM_MANAGER.universalValues()) getSkill(slot);
    }

    public PlayerMode getPlayerMode() {
        return playerMode;
    }

    public void setPlayerMode(PlayerMode mode) {
        this.playerMode = mode;
    }

    public float getStamina() {
        return stamina;
    }

    public float getMaxStamina() {
        return maxStamina;
    }

    public void setStamina(float value) {
        this.stamina = Math.max(0.0F, Math.min(maxStamina, value));
    }

    public boolean hasStamina(float amount) {
        return stamina >= amount;
    }

    /** The stamina an action of this base cost takes (no modifiers here). */
    public float getModifiedStaminaConsume(float amount) {
        return amount;
    }

    public void resetActionTick() {
        this.tickSinceLastAction = 0;
    }

    /** The container of a known slot (a slot becomes known through SkillSlot.ENUM_MANAGER); null otherwise. */
    public SkillContainer getSkill(SkillSlot slot) {
        if (slot == null || !SkillSlot.ENUM_MANAGER.universalValues().contains(slot)) return null;
        return skills.computeIfAbsent(slot, s -> new SkillContainer(this, s));
    }

    public Optional<SkillContainer> getSkillContainerFor(Skill skill) {
        if (skill == null) return Optional.empty();
        for (SkillSlot slot : SkillSlot.ENUM_MANAGER.universalValues()) {
            SkillContainer container = getSkill(slot);
            if (container != null && container.getSkill() == skill) return Optional.of(container);
        }
        return Optional.empty();
    }

    public Map<SkillSlot, SkillContainer> getSkillContainers() {
        return skills;
    }

    public EntityEventListener getEventListener() {
        return eventListener;
    }

    @Override
    public void tick() {
        super.tick();
        tickSinceLastAction++;
        if (tickSinceLastAction > STAMINA_REGEN_DELAY && stamina < maxStamina) setStamina(stamina + maxStamina * STAMINA_REGEN_SHARE);
        for (SkillContainer container : skills.values()) container.tick();
    }
}
