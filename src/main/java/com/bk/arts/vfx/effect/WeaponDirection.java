/*
 * Works out an entity's horizontal facing and weapon-tip direction on the server from Epic Fight's
 * model matrix and armature pose. sample transforms a local tip point, chosen by verifiedTip from
 * packaged mesh tips, the held weapon's collider or an item skin's trail end, through the hand
 * joint's posed transform. Any failure there becomes an Unavailable, logged once per item and
 * message, which available and run turn into false. with pins a Frame in a thread-local so
 * resolve, used by frame with launchFrame, hands it back for the same owner instead of computing a
 * new one.
 */
package com.bk.arts.vfx.effect;

import com.bk.arts.BKWeaponArts;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforgespi.language.IModFileInfo;

import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.collider.Collider;
import yesman.epicfight.api.model.Armature;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.api.utils.math.Vec3f;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;

/** Resolves the weapon-tip axis for each hand from the server pose. No camera fallback. */
public final class WeaponDirection {
    private WeaponDirection() {}

    public record Frame(UUID owner, Vec3 direction) {
        /**
         * Yaw in degrees from the direction: (0, 0, 1) gives 0 and (-1, 0, 0) gives 90.
         */
        public float yaw() {
            return (float) Math.toDegrees(Math.atan2(-direction.x, direction.z));
        }
        public float pitch() {
            // y is clamped to [-1, 1] before asin so rounding cannot give NaN; straight up (y = 1)
            // gives pitch -90.
            return (float) Math.toDegrees(-Math.asin(
                    Math.max(-1.0, Math.min(1.0, direction.y))));
        }
    }
    private static final ThreadLocal<Frame> CURRENT = new ThreadLocal<>();
    /**
     * Set to true only inside with(); while it is set, resolve stores freshly sampled frames into
     * CURRENT.
     */
    private static final ThreadLocal<Boolean> RELEASE = new ThreadLocal<>();
    private static final Map<ResourceLocation, Vec3> MESH_TIPS = meshTips();
    /**
     * Per-item cache of trail tips, including null results, so each item's skin file is read at
     * most once.
     */
    private static final Map<ResourceLocation, Vec3> TRAIL_TIPS = new HashMap<>();
    private static final Set<String> WARNED = new HashSet<>();

    public static Frame current() { return CURRENT.get(); }
    public static Frame frame(LivingEntity caster) {
        return resolve(caster.getUUID(), () -> launchFrame(caster));
    }
    public static Frame launchFrame(LivingEntity caster) {
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(caster, LivingEntityPatch.class);
        // Players use their view yaw, other entities their body yaw; an Epic Fight patch replaces
        // either with the model-matrix facing.
        float yaw = caster instanceof Player
                ? caster.getYRot() : caster.yBodyRot;
        if (patch != null) {
            Vec3 flat = bodyForward(caster);
            yaw = (float) Math.toDegrees(Math.atan2(-flat.x, flat.z));
        }
        if (!Float.isFinite(yaw)) yaw = 0F;
        float pitch = Float.isFinite(caster.getXRot())
                ? Math.max(-90F, Math.min(90F, caster.getXRot())) : 0F;
        return new Frame(caster.getUUID(),
                Vec3.directionFromRotation(pitch, yaw).normalize());
    }
    static Frame resolve(UUID owner, Supplier<Frame> source) {
        Frame pinned = CURRENT.get();
        // A pinned frame is reused only for its own owner; another owner is sampled, and inside
        // with() that sample replaces the pinned frame for the rest of the body.
        if (pinned != null && pinned.owner().equals(owner)) return pinned;
        Frame sampled = source.get();
        if (Boolean.TRUE.equals(RELEASE.get())) CURRENT.set(sampled);
        return sampled;
    }
    /** Full-body facing from Epic Fight's model matrix; falls back to the body yaw when
     *  no patch is available or the matrix gives no horizontal direction. */
    public static Vec3 bodyForward(LivingEntity caster) {
        if (caster == null) return new Vec3(0, 0, 1);
        try {
            LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(caster, LivingEntityPatch.class);
            if (patch != null) {
                // Rotate 180 degrees around Y to match the rendered model orientation.
                OpenMatrix4f world = new OpenMatrix4f().rotateDeg(180F, Vec3f.Y_AXIS)
                        .mulBack(patch.getModelMatrix(1F));
                // Local -Z is taken as forward after the 180-degree turn; the result is flattened
                // because only horizontal facing is wanted.
                Vec3 forward = axis(world, new Vec3(0, 0, -1));
                Vec3 flat = new Vec3(forward.x, 0, forward.z);
                // A matrix pointing nearly straight up or down leaves no horizontal part, so the
                // body yaw below is used instead.
                if (flat.lengthSqr() > 1e-10) return flat.normalize();
            }
        } catch (RuntimeException | LinkageError ignored) {}
        float yaw = Float.isFinite(caster.yBodyRot) ? caster.yBodyRot : 0F;
        return Vec3.directionFromRotation(0, yaw).normalize();
    }
    /** Preserve a deliberate finite horizontal caller direction; otherwise use body
     *  facing, never camera, cursor or arbitrary +Z. */
    public static Vec3 planar(LivingEntity caster, Vec3 preferred) {
        if (preferred != null) {
            double sq = preferred.lengthSqr();
            double horizontalSq = preferred.x * preferred.x + preferred.z * preferred.z;
            // The horizontal part must exceed 1e-10 of the squared length; preferred (3, 5, 4)
            // gives horizontalSq 25 and returns (0.6, 0, 0.8), while (0, 1, 0) falls through to
            // body facing.
            if (Double.isFinite(sq) && sq > 1e-20 && horizontalSq > sq * 1e-10)
                return new Vec3(preferred.x, 0, preferred.z).scale(1 / Math.sqrt(horizontalSq));
        }
        return bodyForward(caster);
    }
    /** Yaw in degrees of {@link #bodyForward}. */
    public static float bodyYaw(LivingEntity caster) {
        Vec3 b = bodyForward(caster);
        return (float) Math.toDegrees(Math.atan2(-b.x, b.z));
    }

    public static Frame sample(LivingEntity caster) {
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(caster, LivingEntityPatch.class);
        // Without a patch, or with no attacking hand reported, the main hand is used.
        InteractionHand hand = patch == null ? InteractionHand.MAIN_HAND : patch.getAttackingHand();
        return sample(caster, hand == null ? InteractionHand.MAIN_HAND : hand);
    }
    public static Frame sample(LivingEntity caster, InteractionHand hand) {
        // Resolved before the try so the warning below can name the item.
        ResourceLocation item = itemKey(caster, hand);
        try {
            if (caster.level().isClientSide()) throw new IllegalStateException("server pose required");
            LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(caster, LivingEntityPatch.class);
            if (patch == null || patch.getArmature() == null || patch.getServerAnimator() == null)
                throw new IllegalStateException("Epic Fight server pose unavailable");
            Armature arm = patch.getArmature();
            Joint joint = patch.getParentJointOfHand(hand);
            // An empty or root joint for the hand falls back to the armature's named tool joint
            // for that side.
            if (joint == null || joint == Joint.EMPTY || joint == arm.rootJoint)
                joint = arm.searchJointByName(hand == InteractionHand.OFF_HAND ? "Tool_L" : "Tool_R");
            if (joint == null || joint == Joint.EMPTY)
                throw new IllegalStateException("weapon attachment unavailable");
            Vec3 tip = verifiedTip(patch, hand);
            OpenMatrix4f world = new OpenMatrix4f().rotateDeg(180F, Vec3f.Y_AXIS)
                    .mulBack(patch.getModelMatrix(1F));
            // The joint's bound transform in the server pose at partial tick 1 is combined with
            // the world matrix, so the local tip maps into world orientation.
            OpenMatrix4f transform = arm.getBoundTransformFor(
                    patch.getServerAnimator().getPose(1F), joint).mulFront(world);
            return new Frame(caster.getUUID(), axis(transform, tip));
        } catch (RuntimeException | LinkageError e) {
            // Every runtime or linkage failure, including a degenerate axis from axis(), is
            // rethrown as Unavailable.
            throw unavailable(item, e);
        }
    }
    static ResourceLocation itemKey(LivingEntity caster, InteractionHand hand) {
        return BuiltInRegistries.ITEM.getKey(caster.getItemInHand(hand).getItem());
    }
    static Vec3 verifiedTip(LivingEntityPatch<?> patch, InteractionHand hand) {
        ResourceLocation item = itemKey((LivingEntity) patch.getOriginal(), hand);
        // Both suppliers are lazy: the collider is serialised only when no mesh tip applies, and
        // the trail file is read only when neither gives a valid tip.
        return verifiedTip(item, hand, () -> {
            CapabilityItem cap = patch.getHoldingItemCapability(hand);
            Collider collider = cap == null ? null : cap.getWeaponCollider();
            return collider == null ? null : collider.serialize(new CompoundTag());
        }, () -> trailTip(item));
    }
    /** A packaged main-hand weapon mesh tip wins. Only when that mesh has no entry is a
     *  conventional local tip ({@code center.z - abs(size.z)}) taken from the active Epic
     *  Fight collider; authored trail tips are used only as a final authority. */
    static Vec3 verifiedTip(ResourceLocation item, InteractionHand hand,
            Supplier<CompoundTag> collider, Supplier<Vec3> authoredTrail) {
        Vec3 tip = hand == InteractionHand.MAIN_HAND ? MESH_TIPS.get(item) : null;
        if (tip == null) {
            CompoundTag shape = collider.get();
            if (shape != null) {
                ListTag center = shape.getList("center", 6), size = shape.getList("size", 6);
                // Needs three-element center and size lists and a non-negligible z size; center
                // (0, 0, -0.5) with size (0.2, 0.2, 0.7) gives tip (0, 0, -1.2).
                if (center.size() == 3 && size.size() == 3
                        && Math.abs(size.getDouble(2)) > 1e-6)
                    tip = new Vec3(center.getDouble(0), center.getDouble(1),
                            center.getDouble(2) - Math.abs(size.getDouble(2)));
            }
        }
        if (!validTip(tip)) tip = authoredTrail.get();
        if (!validTip(tip)) throw new IllegalStateException(
                "no verified mesh, collider or authored trail tip");
        return tip;
    }
    /**
     * Rejects null, non-finite and near-zero tips, since any of them would make axis() throw.
     */
    private static boolean validTip(Vec3 tip) { return tip != null
            && Double.isFinite(tip.lengthSqr()) && tip.lengthSqr() >= 1e-10; }
    static Unavailable unavailable(ResourceLocation item, Throwable e) {
        // Warnings are keyed by item and message, so each distinct failure for an item is logged
        // once for the life of the class.
        String key = item + ":" + e.getMessage();
        if (WARNED.add(key)) BKWeaponArts.LOGGER.warn(
                "Weapon direction unavailable for {}: {}; directional effect omitted (no camera fallback)",
                item, e.toString());
        return new Unavailable();
    }
    public static Vec3 axis(OpenMatrix4f transform, Vec3 tip) {
        Vec3 a = OpenMatrix4f.transform(transform, tip);
        Vec3 origin = OpenMatrix4f.transform(transform, Vec3.ZERO);
        // Subtracting the transformed origin removes the translation, leaving only the direction
        // of the tip from the joint.
        Vec3 direction = a.subtract(origin);
        if (!Double.isFinite(direction.lengthSqr()) || direction.lengthSqr() < 1e-10)
            throw new IllegalArgumentException("degenerate weapon axis");
        return direction.normalize();
    }
    public static final class Unavailable extends RuntimeException {
        /**
         * Built without suppression or a stack trace; it only signals absence and is caught by
         * available and run.
         */
        private Unavailable() { super("Weapon direction unavailable",
                null, false, false); }
    }
    /** True only for weapons whose tip axis can be server-verified. */
    public static boolean available(LivingEntity caster) {
        try { sample(caster); return true; } catch (Unavailable e) { return false; }
    }
    /** Pins {@code frame} as the current frame while {@code body} runs, then restores the previous state. */
    public static void with(Frame frame, Runnable body) {
        // The previous frame and flag are saved and restored, or removed when absent, so nested
        // with() calls unwind correctly.
        Frame old = CURRENT.get(); Boolean release = RELEASE.get();
        CURRENT.set(frame); RELEASE.set(true);
        try { body.run(); } finally {
            if (old == null) CURRENT.remove(); else CURRENT.set(old);
            if (release == null) RELEASE.remove(); else RELEASE.set(release);
        }
    }
    /** Runs {@code body}; returns false when a weapon direction was unavailable. */
    public static boolean run(LivingEntity caster, Runnable body) {
        // Only Unavailable is turned into false; other exceptions from body propagate.
        try { body.run(); return true; } catch (Unavailable e) { return false; }
    }

    private static JsonObject json(String resource) {
        try (InputStream in = WeaponDirection.class.getResourceAsStream(resource)) {
            // A missing resource or any parse failure yields null.
            return in == null ? null : JsonParser.parseReader(
                    new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) { return null; }
    }
    private static Map<ResourceLocation, Vec3> meshTips() {
        Map<ResourceLocation, Vec3> result = new HashMap<>();
        JsonObject json = json("/assets/bks_weapon_arts/weapon_direction_tips.json");
        // Loaded once when the class initialises, keyed by item id with three-number local tips; a
        // missing or unreadable resource leaves the map empty, so items fall back to colliders or
        // trails.
        if (json != null) json.entrySet().forEach(e -> {
            JsonArray a = e.getValue().getAsJsonArray();
            result.put(ResourceLocation.parse(e.getKey()), new Vec3(
                    a.get(0).getAsDouble(), a.get(1).getAsDouble(), a.get(2).getAsDouble()));
        });
        return result;
    }
    private static Vec3 trailTip(ResourceLocation item) {
        if (item == null) return null;
        // containsKey rather than a null check lets cached misses short-circuit too.
        if (TRAIL_TIPS.containsKey(item)) return TRAIL_TIPS.get(item);
        Vec3 tip = null;
        try {
            IModFileInfo mod = ModList.get()
                    .getModFileById(item.getNamespace());
            // Looks for assets/<namespace>/item_skins/<path>.json inside the file of the mod named
            // by the item's namespace.
            if (mod != null) tip = trailTip(mod.getFile().findResource(
                    "assets", item.getNamespace(), "item_skins", item.getPath() + ".json"));
        } catch (RuntimeException | LinkageError e) {
            String key = item + ":trail metadata:" + e.getClass().getName();
            if (WARNED.add(key)) BKWeaponArts.LOGGER.warn(
                    "Cannot read packaged weapon trail for {}: {}", item, e.toString());
        }
        // The result, null included, is cached even after a failure, so a broken file is not
        // retried.
        TRAIL_TIPS.put(item, tip);
        return tip;
    }
    static Vec3 trailTip(Path path) {
        // A missing file, absent trail end_pos, wrong array length, invalid tip or read or parse
        // error gives null instead of an exception.
        if (!Files.isRegularFile(path)) return null;
        try (BufferedReader reader = Files.newBufferedReader(path,
                StandardCharsets.UTF_8)) {
            JsonObject skin = JsonParser.parseReader(reader).getAsJsonObject();
            if (!skin.has("trail") || !skin.getAsJsonObject("trail").has("end_pos")) return null;
            JsonArray a = skin.getAsJsonObject("trail").getAsJsonArray("end_pos");
            if (a.size() != 3) return null;
            Vec3 tip = new Vec3(a.get(0).getAsDouble(), a.get(1).getAsDouble(), a.get(2).getAsDouble());
            return validTip(tip) ? tip : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
