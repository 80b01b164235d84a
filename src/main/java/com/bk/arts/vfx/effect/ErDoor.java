package com.bk.arts.vfx.effect;

import com.bk.arts.BKWeaponArts;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

/**
 * The one door into Armaments' arc machinery.
 *
 * Arcs are thrown through {@code com.er.weapon.ArtSlash.throwFor(...)}, found
 * reflectively and once, only when Armaments is loaded. If the lookup or a
 * throw fails, the door stays shut and a single error is logged.
 */
public final class ErDoor {

    private ErDoor() {}

    private static final AtomicBoolean WARNED = new AtomicBoolean();
    private static MethodHandle throwFor;
    /**
     * looked is set before the lookup, so a skipped or failed lookup is never retried.
     */
    private static boolean looked;

    private static MethodHandle door() {
        if (!looked) {
            looked = true;
            // Without the mod, throwFor stays null, present() is false, and nothing is logged.
            if (ModList.get().isLoaded("er_animations")) {
                try {
                    throwFor = MethodHandles.publicLookup().findStatic(
                            Class.forName("com.er.weapon.ArtSlash", false, ErDoor.class.getClassLoader()),
                            "throwFor",
                            MethodType.methodType(boolean.class, LivingEntity.class, Vec3.class, Vec3.class, String.class,
                                    float.class, float.class, double.class, double.class, boolean.class, boolean.class));
                } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                    throwFor = null;
                    if (WARNED.compareAndSet(false, true))
                        BKWeaponArts.LOGGER.error(
                                "[arc] Armaments is installed but its arc door is not there - the arts throw no arcs", e);
                }
            }
        }
        return throwFor;
    }

    /** Is Armaments there to arm the arcs? */
    public static boolean present() { return door() != null; }

    /**
     * Launch Armaments' arc. Returns whether it flew - false when Armaments is
     * absent or refused the throw.
     *
     * @param e the element whose wake key is passed on, or null / NONE for none.
     */
    public static boolean arc(LivingEntity caster, Vec3 origin, Vec3 heading, com.bk.arts.vfx.effect.Element e,
                              float roll, float damage, double poiseMultiplier, double stanceMultiplier, boolean big, boolean spear) {
        MethodHandle m = door();
        if (m == null || caster == null) return false;
        try {
            // NONE and null both send a null wake.
            String wake = e == null || e == com.bk.arts.vfx.effect.Element.NONE ? null : e.wakeKey();
            // invokeExact needs the static argument and return types to equal the MethodType. That
            // is why the result is cast to boolean and wake is typed String.
            return (boolean) m.invokeExact(caster, origin, heading, wake,
                    roll, damage, poiseMultiplier, stanceMultiplier, big, spear);
        } catch (Throwable t) {
            // VM errors and ThreadDeath are rethrown. Any other failure shuts the door for good,
            // because throwFor is nulled while looked stays true.
            if (t instanceof VirtualMachineError virtualMachineError) throw virtualMachineError;
            if (t instanceof ThreadDeath threadDeath) throw threadDeath;
            throwFor = null;
            // WARNED is shared with the lookup, so at most one error is ever logged.
            if (WARNED.compareAndSet(false, true))
                BKWeaponArts.LOGGER.error("[arc] Armaments' arc door refused", t);
            return false;
        }
    }
}
