// Stand-in for Minecraft: an entity with health, attributes, effects and hands.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private static final double GRAVITY = 0.08;

    private final AttributeMap attributes = new AttributeMap();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);
    private float health;
    protected float lastHurt;
    public int hurtTime;
    public int deathTime;
    private boolean dead;
    public float yBodyRot, yBodyRotO;
    public float yHeadRot, yHeadRotO;
    public boolean swinging;
    public InteractionHand swingingArm;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        // Only max health and movement speed are seeded here, plus the type's map; the game builds
        // the map from the type's registered default attribute supplier, which for living entities
        // also holds armor, knockback resistance and more.
        attributes.add(Attributes.MAX_HEALTH, Attributes.MAX_HEALTH.value().getDefaultValue());
        attributes.add(Attributes.MOVEMENT_SPEED, Attributes.MOVEMENT_SPEED.value().getDefaultValue());
        type.getAttributes().forEach(attributes::add);
        this.health = getMaxHealth();
    }

    @Override
    public void tick() {
        super.tick();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        if (hurtTime > 0) hurtTime--;
        tickEffects();
        if (isDeadOrDying()) {
            tickDeath();
            return;
        }
        if (!noPhysics) travel();
    }

    // Gravity, motion and the flat ground: lands on the top face of a solid block below the feet.
    protected void travel() {
        Vec3 motion = getDeltaMovement();
        if (!isNoGravity()) motion = motion.add(0, -GRAVITY, 0);
        // Only single block positions at the feet are tested, not the entity's bounding box as the
        // game's collision does, so walls above foot height and partial blocks are not seen.
        double x = getX() + motion.x, y = getY() + motion.y, z = getZ() + motion.z;
        boolean grounded = false;
        // A solid block at the feet ahead: a grounded walker steps onto it when its top is within maxUpStep(), else stops.
        BlockPos ahead = BlockPos.containing(x, getY(), z);
        if (!ahead.equals(blockPosition()) && !level().getBlockState(ahead).getCollisionShape(level(), ahead).isEmpty()) {
            if (onGround() && ahead.getY() + 1.0 - getY() <= maxUpStep()) {
                y = ahead.getY() + 1.0;
                grounded = true;
                motion = new Vec3(motion.x, 0, motion.z);
            } else {
                x = getX();
                z = getZ();
                motion = new Vec3(0, motion.y, 0);
            }
        }
        if (!grounded && motion.y <= 0) {
            BlockPos below = BlockPos.containing(x, y, z);
            if (!level().getBlockState(below).getCollisionShape(level(), below).isEmpty()) {
                y = below.getY() + 1.0;
                grounded = true;
                motion = new Vec3(motion.x, 0, motion.z);
            }
        }
        setPos(x, y, z);
        setOnGround(grounded);
        double friction = grounded ? 0.546 : 0.91;
        setDeltaMovement(motion.x * friction, motion.y * 0.98, motion.z * friction);
    }

    protected void tickDeath() {
        // The entity is simply discarded; the game removes it with the KILLED reason and
        // broadcasts a death event to clients first.
        if (++deathTime >= 20 && !isRemoved()) discard();
    }

    private void tickEffects() {
        Iterator<MobEffectInstance> it = activeEffects.values().iterator();
        while (it.hasNext()) if (!it.next().tick()) it.remove();
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(getMaxHealth(), health));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        if (getHealth() > 0.0F) setHealth(getHealth() + amount);
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0.0F;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public boolean isPushable() {
        return isAlive();
    }

    // Damage as the NeoForge-patched game deals it: the incoming-damage event may cancel or change
    // it; within the invulnerability window only the part above the last hit lands.
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || isRemoved() || isDeadOrDying()) return false;
        LivingIncomingDamageEvent event = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (event.isCanceled()) return false;
        float dealt = event.getAmount();
        if (invulnerableTime > 10) {
            if (dealt <= lastHurt) return false;
            actuallyHurt(dealt - lastHurt);
            lastHurt = dealt;
        } else {
            lastHurt = dealt;
            invulnerableTime = 20;
            actuallyHurt(dealt);
            hurtTime = 10;
        }
        Entity attacker = source.getDirectEntity();
        hurtMarked = true;
        if (attacker != null) knockback(0.4, attacker.getX() - getX(), attacker.getZ() - getZ());
        if (isDeadOrDying()) die(source);
        return true;
    }

    /**
     * No armor, enchantment or absorption reduction is applied here, unlike the game, so the full
     * amount comes off health.
     */
    protected void actuallyHurt(float amount) {
        if (amount > 0.0F) setHealth(getHealth() - amount);
    }

    public void knockback(double strength, double dx, double dz) {
        double len = Math.sqrt(dx * dx + dz * dz);
        // Knockback resistance and NeoForge's knockback event are not applied here, unlike the
        // game, where both can weaken or cancel the push.
        if (strength <= 0 || len < 1.0E-5) return;
        Vec3 motion = getDeltaMovement();
        Vec3 push = new Vec3(dx / len, 0, dz / len).scale(strength);
        setDeltaMovement(motion.x / 2 - push.x, onGround() ? Math.min(0.4, motion.y / 2 + strength) : motion.y, motion.z / 2 - push.z);
        hasImpulse = true;
    }

    public void die(DamageSource source) {
        // Only the dead flag is set; the game also posts NeoForge's death event, drops loot and
        // gives kill credit.
        if (dead) return;
        dead = true;
    }

    public boolean attackable() {
        return true;
    }

    public AttributeMap getAttributes() {
        return attributes;
    }

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    public boolean addEffect(MobEffectInstance effect) {
        MobEffectInstance old = activeEffects.get(effect.getEffect().value());
        // An equal or higher amplifier replaces the old instance outright; the game merges through
        // MobEffectInstance.update, so an equal amplifier with a shorter duration does not shorten
        // the running effect there.
        if (old != null && old.getAmplifier() > effect.getAmplifier()) return false;
        activeEffects.put(effect.getEffect().value(), effect);
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect.value());
    }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect.value());
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    // Undead mobs override this; healing harms them.
    public boolean isInvertedHealAndHarm() {
        return false;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hands.getOrDefault(hand, ItemStack.EMPTY);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        hands.put(hand, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    public void swing(InteractionHand hand) {
        swinging = true;
        swingingArm = hand;
    }

    // Clear when no solid block lies on the straight line between the two eyes.
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = getEyePosition(), to = other.getEyePosition();
        if (from.distanceToSqr(to) > 128.0 * 128.0) return false;
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .getType() == HitResult.Type.MISS;
    }

    // Vanilla's default step height for living entities (mixins may change the result).
    public float maxUpStep() {
        // Fixed here, whereas the game reads the step-height attribute.
        return 0.6F;
    }
}
