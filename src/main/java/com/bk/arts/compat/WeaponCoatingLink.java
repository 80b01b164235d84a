/*
 * Reflectively calls a static apply(ItemStack, String, long) on the Armaments coating class,
 * looked up once on first use, and stops calling it after any failure.
 */
package com.bk.arts.compat;

import com.bk.arts.BKWeaponArts;

import java.lang.reflect.Method;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Optional conditional bridge to Armaments' weapon coating API.
 */
public final class WeaponCoatingLink {
	/**
	 * Set on the first probe whether or not the lookup succeeds, so the class is searched at most
	 * once.
	 */
	private static boolean checked;
	/**
	 * Null means the API is unavailable; once null it stays null.
	 */
	private static Method apply;

	private WeaponCoatingLink() {
	}

	private static void probe() {
		if (checked) {
			return;
		}
		checked = true;
		try {
			Class<?> api = Class.forName("com.er.weapon.WeaponCoatings", false,
					WeaponCoatingLink.class.getClassLoader());
			apply = api.getMethod("apply", ItemStack.class, String.class, long.class);
		} catch (ReflectiveOperationException | LinkageError unavailable) {
			apply = null;
			BKWeaponArts.LOGGER.warn("Armaments coating API unavailable; weapon coatings omitted",
					unavailable);
		}
	}

	public static boolean apply(LivingEntity caster, String school) {
		if (caster == null || caster.level().isClientSide) {
			return false;
		}
		probe();
		if (apply == null) {
			return false;
		}
		try {
			// Passes the main-hand stack, the coating name with "dark" turned into "sculk", and
			// the current game tick; only a Boolean true result counts as applied.
			return Boolean.TRUE.equals(apply.invoke(null, caster.getMainHandItem(),
					"dark".equalsIgnoreCase(school) ? "sculk" : school,
					caster.level().getGameTime()));
		} catch (ReflectiveOperationException | LinkageError unavailable) {
			// Because checked stays true, clearing the method here makes every later call return
			// false without another lookup.
			apply = null;
			BKWeaponArts.LOGGER.warn("Armaments coating bridge disabled after API failure",
					unavailable);
			return false;
		}
	}
}
