// Stand-in for Epic Fight: Skill, a castable ability with a category, an activation type and a resource it consumes.
package yesman.epicfight.skill;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

public abstract class Skill {
    public enum ActivateType {
        ONE_SHOT
    }

    @FunctionalInterface
    public interface ResourcePredicate {
        boolean canExecute(SkillContainer container, PlayerPatch<?> executor, float amount);
    }

    @FunctionalInterface
    public interface ResourceConsumer {
        void consume(SkillContainer container, ServerPlayerPatch executor, float amount);
    }

    public enum Resource {
        NONE((container, executor, amount) -> true, (container, executor, amount) -> { }),
        COOLDOWN((container, executor, amount) -> container.getResource() >= container.getMaxResource(),
                (container, executor, amount) -> container.setResource(0.0F)),
        STAMINA((container, executor, amount) -> executor.hasStamina(amount),
                (container, executor, amount) -> executor.setStamina(executor.getStamina() - amount));

        public final ResourcePredicate predicate;
        public final ResourceConsumer consumer;

        Resource(ResourcePredicate predicate, ResourceConsumer consumer) {
            this.predicate = predicate;
            this.consumer = consumer;
        }
    }

    protected final ResourceLocation registryName;
    protected final SkillCategory category;
    protected final ActivateType activateType;
    protected final Resource resource;
    protected final float consumption;

    protected Skill(SkillBuilder<?> builder) {
        this.registryName = builder.registryName;
        this.category = builder.category;
        this.activateType = builder.activateType;
        this.resource = builder.resource;
        this.consumption = builder.consumption;
    }

    public ResourceLocation getRegistryName() {
        return registryName;
    }

    public SkillCategory getCategory() {
        return category;
    }

    public ActivateType getActivateType() {
        return activateType;
    }

    public Resource getResourceType() {
        return resource;
    }

    /** Cooldown length in points for COOLDOWN, stamina for STAMINA. */
    public float getConsumption() {
        return consumption;
    }

    /** What one cast asks of the resource: one use of a cooldown, the stamina cost, nothing. */
    public float getDefaultConsumptionAmount(PlayerPatch<?> executor) {
        return switch (resource) {
            case COOLDOWN -> 1.0F;
            case STAMINA -> executor.getModifiedStaminaConsume(consumption);
            case NONE -> 0.0F;
        };
    }

    public float getCooldownRegenPerSecond(PlayerPatch<?> executor) {
        return 1.0F;
    }

    public Component getDisplayName() {
        return Component.translatable("skill." + registryName.getNamespace() + "." + registryName.getPath());
    }

    public ResourceLocation getSkillTexture() {
        return ResourceLocation.fromNamespaceAndPath(registryName.getNamespace(), "textures/gui/skills/" + registryName.getPath() + ".png");
    }

    public boolean isExecutableState(PlayerPatch<?> executor) {
        return !executor.getOriginal().isSpectator() && executor.getEntityState().canUseSkill();
    }

    public boolean checkExecuteCondition(SkillContainer container) {
        return true;
    }

    public boolean canExecute(SkillContainer container) {
        PlayerPatch<?> executor = container.getExecutor();
        return executor != null && isExecutableState(executor) && checkExecuteCondition(container);
    }

    public boolean isActivated(SkillContainer container) {
        return container.isActivated();
    }

    /** Runs on the server once the resource is paid. */
    public void executeOnServer(SkillContainer container, CompoundTag args) {
    }

    @Override
    public String toString() {
        return String.valueOf(registryName);
    }
}
