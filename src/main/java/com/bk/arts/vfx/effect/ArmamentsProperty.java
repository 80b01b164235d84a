package com.bk.arts.vfx.effect;

import java.lang.reflect.Method;

import net.minecraft.world.item.ItemStack;

/**
 * Reflective bridge into a host's weapon system. Every probe fails silently: when the
 * host, a class or a method is missing, the lookup answers null.
 */
public final class ArmamentsProperty {
    private ArmamentsProperty() {}

    private static Method get;
    private static Method id;
    /**
     * Each probe runs once, and absent latches for the rest of the run, so a single failure
     * disables all later lookups.
     */
    private static boolean probed;
    private static boolean absent;

    // Legendary greatsword bridge, probed separately.
    private static Class<?> legendaryItem;
    private static Method legendaryPower, legendaryWake;
    private static boolean legendaryProbed, legendaryAbsent;

    /**
     * The wake key of a held legendary greatsword's power, or null. Fails silently and gives
     * up after the first failure.
     */
    public static String legendaryWakeOf(ItemStack stack) {
        if (legendaryAbsent || stack == null || stack.isEmpty()) {
            return null;
        }
        if (!legendaryProbed) {
            legendaryProbed = true;
            try {
                var loader = ArmamentsProperty.class.getClassLoader();
                // Passing false loads the class without running its static initialiser.
                legendaryItem = Class.forName("com.er.item.LegendaryGreatswordItem", false, loader);
                legendaryPower = legendaryItem.getMethod("power");
                // wakeKey is looked up on whatever type power() declares it returns.
                legendaryWake = legendaryPower.getReturnType().getMethod("wakeKey");
            } catch (ReflectiveOperationException | RuntimeException | LinkageError incompatible) {
                legendaryAbsent = true;
                return null;
            }
        }
        try {
            // A stack that is not a legendary greatsword returns null without latching the failure
            // flag.
            if (!legendaryItem.isInstance(stack.getItem())) {
                return null;
            }
            var power = legendaryPower.invoke(stack.getItem());
            // A non-String result throws ClassCastException, which is caught and latches
            // legendaryAbsent.
            return power == null ? null : (String) legendaryWake.invoke(power);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError incompatible) {
            legendaryAbsent = true; // Give up after the first failure.
            return null;
        }
    }

    /**
     * The property id of {@code stack}, or null when there is no host, class, method or
     * property. Never throws.
     */
    public static String idOf(ItemStack stack) {
        if (absent || stack == null || stack.isEmpty()) {
            return null;
        }
        if (!probed) {
            probed = true;
            try {
                var loader = ArmamentsProperty.class.getClassLoader();
                var props = Class.forName("com.er.weapon.WeaponProperties", false, loader);
                get = props.getMethod("get", ItemStack.class);
                id = Class.forName("com.er.weapon.WeaponProperty", false, loader)
                    .getMethod("id");
            } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                absent = true;
                return null;
            }
        }
        try {
            // get is static, hence the null receiver.
            var property = get.invoke(null, stack);
            return property == null ? null : (String) id.invoke(property);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            absent = true; // Give up after the first failure.
            return null;
        }
    }
}
