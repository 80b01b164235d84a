// Stand-in for Epic Fight: LivingEntityPatch, a living entity's animator, state, living motions and attack bookkeeping.
package yesman.epicfight.world.capabilities.entitypatch;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.animation.LivingMotion;
import yesman.epicfight.api.animation.LivingMotions;
import yesman.epicfight.api.animation.ServerAnimator;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.client.animation.ClientAnimator;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.gameasset.Armatures;
import yesman.epicfight.model.armature.HumanoidArmature;
import yesman.epicfight.network.EpicFightNetworkManager;
import yesman.epicfight.network.server.SPPlayAnimation;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.item.CapabilityItem;

public class LivingEntityPatch<T extends LivingEntity> extends EntityPatch<T> {
    protected final Animator animator;
    private final Set<Long> attacked = new HashSet<>();
    protected LivingMotion currentLivingMotion = LivingMotions.IDLE;
    protected Map<LivingMotion, AnimationManager.AnimationAccessor<? extends StaticAnimation>> livingMotions = Map.of();
    private AssetAccessor<? extends StaticAnimation> motionAnimation;
    private Float lockedBodyYaw;

    public LivingEntityPatch(T original) {
        super(original);
        this.animator = original.level().isClientSide ? new ClientAnimator(this) : new ServerAnimator(this);
    }

    public Animator getAnimator() {
        return animator;
    }

    public ServerAnimator getServerAnimator() {
        return animator instanceof ServerAnimator server ? server : null;
    }

    public ClientAnimator getClientAnimator() {
        return animator instanceof ClientAnimator client ? client : null;
    }

    public Armature getArmature() {
        // Always the biped armature for every entity, whereas Epic Fight gives each patch the
        // armature bound to its entity type.
        return Armatures.BIPED.get();
    }

    public EntityState getEntityState() {
        return animator.getEntityState();
    }

    /** Plays here and, from the server, on the clients that see the entity. */
    public void playAnimationSynchronized(AssetAccessor<? extends StaticAnimation> animation, float transitionTimeModifier) {
        if (animation == null) return;
        animator.playAnimation(animation, transitionTimeModifier);
        if (!isLogicalClient() && animation.registryName() != null) {
            EpicFightNetworkManager.sendToAllPlayerTrackingThisEntityWithSelf(
                    new SPPlayAnimation(original.getId(), animation.registryName().toString(), transitionTimeModifier), original);
        }
    }

    /** The body's facing: a rotation about Y by the (interpolated) body yaw. */
    public OpenMatrix4f getModelMatrix(float partialTicks) {
        float yaw = original.yBodyRotO + (original.yBodyRot - original.yBodyRotO) * partialTicks;
        return OpenMatrix4f.createRotatorDeg(-yaw, Vec3f.Y_AXIS);
    }

    public double getXOld() {
        return original.xo;
    }

    public double getYOld() {
        return original.yo;
    }

    public double getZOld() {
        return original.zo;
    }

    /** The hand of the attack phase playing now, or null when not attacking. */
    public InteractionHand getAttackingHand() {
        AnimationPlayer player = animator.getPlayerFor(null);
        if (player.isEnd() || !(player.getAnimation().get() instanceof AttackAnimation attack)) return null;
        float time = player.getElapsedTime();
        for (AttackAnimation.Phase phase : attack.phases) {
            if (time >= phase.start && time <= phase.end) return phase.hand;
        }
        return null;
    }

    public Joint getParentJointOfHand(InteractionHand hand) {
        Armature armature = getArmature();
        if (armature instanceof HumanoidArmature humanoid) {
            return hand == InteractionHand.OFF_HAND ? humanoid.toolL : humanoid.toolR;
        }
        return armature.rootJoint;
    }

    public CapabilityItem getHoldingItemCapability(InteractionHand hand) {
        return EpicFightCapabilities.getItemStackCapability(original.getItemInHand(hand));
    }

    public void clearAttackedEntities() {
        attacked.clear();
    }

    /** True the first time the entity is hit in this phase of the current attack. */
    public boolean markAttacked(int phase, Entity target) {
        return attacked.add(((long) phase << 32) | (target.getId() & 0xFFFFFFFFL));
    }

    public LivingMotion getCurrentLivingMotion() {
        return currentLivingMotion;
    }

    /** Takes the living-motion animations from the main-hand weapon. */
    public void modifyLivingMotionByCurrentItem() {
        CapabilityItem item = getHoldingItemCapability(InteractionHand.MAIN_HAND);
        this.livingMotions = item == null ? Map.of() : item.getLivingMotionModifier(this, InteractionHand.MAIN_HAND);
    }

    public Map<LivingMotion, AnimationManager.AnimationAccessor<? extends StaticAnimation>> getLivingMotions() {
        return livingMotions;
    }

    @Override
    public void tick() {
        animator.tick();
        updateMotion();
        updateTurning();
    }

    protected void updateMotion() {
        Vec3 motion = original.getDeltaMovement();
        if (!original.onGround()) currentLivingMotion = motion.y < 0.0D ? LivingMotions.FALL : LivingMotions.JUMP;
        else if (original.isShiftKeyDown()) currentLivingMotion = LivingMotions.SNEAK;
        else if (motion.x * motion.x + motion.z * motion.z > 1.0E-4D) currentLivingMotion = original.isSprinting() ? LivingMotions.RUN : LivingMotions.WALK;
        else currentLivingMotion = LivingMotions.IDLE;

        AnimationPlayer player = animator.getPlayerFor(null);
        boolean idle = player.isEnd() || player.getRealAnimation() == motionAnimation;
        if (!idle || !getEntityState().updateLivingMotion()) return;
        AnimationManager.AnimationAccessor<? extends StaticAnimation> target = livingMotions.get(currentLivingMotion);
        if (target == motionAnimation && !player.isEnd()) return;
        if (target == null) {
            if (motionAnimation != null) animator.stopPlaying(motionAnimation);
            motionAnimation = null;
            return;
        }
        animator.playAnimation(target, 0.0F);
        motionAnimation = target;
    }

    /** While turning is locked the body keeps the yaw it had when the lock began. */
    protected void updateTurning() {
        if (getEntityState().turningLocked()) {
            if (lockedBodyYaw == null) lockedBodyYaw = original.yBodyRot;
            original.yBodyRot = lockedBodyYaw;
        } else {
            lockedBodyYaw = null;
            if (original instanceof Player) original.yBodyRot = original.getYRot();
        }
    }
}
