/*
 * A looping sound instance that runs until its active check fails, then fades its volume to zero
 * over four ticks and stops. It stops at once with no fade when the world check fails. A fixed
 * scale per sound event is applied on top of the current volume.
 */
package com.bk.arts.vfx.flight;

import java.util.function.BooleanSupplier;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/** Looping VFX audio that fades out over a few ticks once finished. */
public abstract class FadingLoopSound extends AbstractTickableSoundInstance {
	public static final int RELEASE_TICKS = 4;
	public static final float CHARGE_VOLUME = 0.5F;
	private final BooleanSupplier active;
	private final BooleanSupplier validWorld;
	/**
	 * -1 means no fade has started; 0 and above counts the fade's ticks.
	 */
	private int releaseTicks = -1;
	private float releaseVolume;
	private final float schoolVolume;

	protected FadingLoopSound(SoundEvent event, SoundSource source,
			BooleanSupplier active, BooleanSupplier validWorld) {
		super(event, source, SoundInstance.createUnseededRandom());
		String path = event.getLocation().getPath();
		// Per-event loudness scale applied on top of the instance volume.
		this.schoolVolume = path.equals("reviewed.charge.fire") ? 0.5F
				: path.equals("reviewed.charge.glintstone") ? 0.09F : 0.25F;
		this.active = active;
		this.validWorld = validWorld;
		looping = true;
		delay = 0;
	}

	/** Begin the short volume release. Idempotent after the first call. */
	public final void finish() {
		if (releaseTicks >= 0) return;
		// The fade starts from whatever the volume is when it begins.
		releaseVolume = volume;
		releaseTicks = 0;
	}

	@Override
	public float getVolume() {
		return super.getVolume() * schoolVolume;
	}

	protected void updatePosition() {}

	@Override public final void tick() {
		updatePosition();
		if (!validWorld.getAsBoolean()) {
			stop();
			return;
		}
		if (!active.getAsBoolean()) finish();
		if (releaseTicks < 0) return;
		// A linear ramp down: starting at 1.0 the volume goes 0.75, 0.5, 0.25, 0, and the sound
		// stops on the fourth tick.
		volume = releaseVolume * Math.max(0F, 1F - ++releaseTicks / (float) RELEASE_TICKS);
		if (releaseTicks >= RELEASE_TICKS) stop();
	}
}
