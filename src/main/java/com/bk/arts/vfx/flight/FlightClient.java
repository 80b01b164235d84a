/*
 * Client entry point for flight effects. registerParticles stores each family's sprite set through
 * Flight.sprites, and play turns a received packet into a one-shot burst or a script handed to
 * FlightFx, chosen by msg.kind. The float array f carries each kind's arguments by position.
 * Scripts started with an id can be found again by later JET_AIM, JET_END, BEAM and BEAM_END
 * packets with the same id.
 */
package com.bk.arts.vfx.flight;

import com.bk.arts.vfx.effect.ExplosionSize;
import com.bk.arts.vfx.entity.VfxEntity;

import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

@OnlyIn(Dist.CLIENT)
public final class FlightClient {
	private FlightClient() {}

	public static void registerParticles(RegisterParticleProvidersEvent event) {
		// Installs the client tick hook for slash-aftermath particles while particle providers are
		// being registered.
		VfxEntity.installClientParticleTick(SlashAftermathParticles::tick);
		for (var entry : FlightParticles.FAMILIES.entrySet()) event.registerSpriteSet(entry.getValue().get(), sprites -> {
			Flight.sprites(entry.getKey(), sprites);
			// Only aftermath families get a working provider; every other family's provider
			// returns null, so its sprites are reached only through the stored sprite sets.
			return AirParticles.isAftermathFamily(entry.getKey())
					? AirParticles.provider(entry.getKey(), sprites)
					: (type, level, x, y, z, dx, dy, dz) -> null;
		});
	}

	public static void play(FlightPacket msg) {
		if (!FlightFx.ensureLevel()) return; // no level, no world-synced effect
		var sp = msg.spec;
		// A shared static that keeps this packet's size until the next packet overwrites it.
		Flight.SIZE = sp.size();
		switch (msg.kind) {
			case LANDING -> {
				// With at least one value, landing plays an explosion whose size level is f[0]
				// rounded, with f[1] (default 1) as its last argument; an empty array falls back
				// to the plain landing.
				if (msg.f.length > 0)
					ExplosionVisual.play(sp, msg.at, msg.dir,
							ExplosionSize.fromLevel(Math.round(msg.f[0])), msg.f.length > 1 ? msg.f[1] : 1F);
				else Flight.landing(sp, msg.at, msg.dir, false);
			}
			case LANDING_SMALL -> Flight.landing(sp, msg.at, msg.dir, true);
			case LAUNCH -> Flight.launchFlash(sp, msg.at, msg.dir);
			case HAND -> {
				// Exactly four values with f[0] rounding to 9 select the Redmanes draw, using
				// (f[1], f[2], f[3]) as its vector; otherwise f[0] rounded, or 0 when absent, is
				// passed to the hand burst.
				if (msg.f.length == 4 && Math.round(msg.f[0]) == 9)
					RedmanesFlight.draw(msg.at, msg.dir, new Vec3(msg.f[1], msg.f[2], msg.f[3]));
				else Flight.handBurst(sp, msg.at, msg.dir, msg.f.length > 0 ? Math.round(msg.f[0]) : 0);
			}
			// This kind and most below read fixed positions of f, so the sender must supply at
			// least that many values.
			case PILLAR -> Flight.pillar(msg.at, msg.f[0]);
			case EMBERS -> Flight.embers(msg.at, Math.round(msg.f[0]), msg.f[1]);
			// Kept under msg.id; an older script under the same id is removed, so JET_AIM and
			// JET_END reach this one.
			case JET -> FlightFx.add(msg.id, new Flight.Jet(sp, msg.at, msg.dir, Math.round(msg.f[0]),
					msg.f[1], msg.f[2], Math.round(msg.f[3]), msg.f[4], Math.round(msg.f[5])));
			case JET_END -> FlightFx.remove(msg.id);
			case BEAM -> {
				// A resent snapshot for a live beam re-aims it instead of stacking a duplicate over it.
				if (FlightFx.byId(msg.id) instanceof Flight.Beam b && b.ended < 0) {
					b.aim(msg.at, msg.dir);
					return;
				}
				FlightFx.add(msg.id, new Flight.Beam(sp, msg.at, msg.dir, msg.f[0]));
			}
			// An end for an id that holds no Beam does nothing.
			case BEAM_END -> { if (FlightFx.byId(msg.id) instanceof Flight.Beam b) b.end(); }
			case JET_AIM -> { if (FlightFx.byId(msg.id) instanceof Flight.Jet j) j.aim(msg.at, msg.dir); }
			// Added without an id, so no later packet can find or stop it; it runs until its own
			// tick ends it.
			case VORTEX -> FlightFx.add(new Flight.Vortex(sp, msg.at, msg.dir, Math.round(msg.f[0]),
					msg.f[1], msg.f[2], msg.f[3], Math.round(msg.f[4]), msg.f[5], msg.f.length > 6 && msg.f[6] > 0));
			case CHIPS -> {
				// Needs at least two values; f[0] and f[1] are passed separately, and the rest
				// become the yaw array.
				float[] yaw = new float[msg.f.length - 2]; // everything after the first two values
				System.arraycopy(msg.f, 2, yaw, 0, yaw.length);
				Flight.chips(msg.at, msg.dir, msg.f[0], yaw, Math.round(msg.f[1]));
			}
			case DISSOLVE -> Flight.dissolve(sp, msg.at, msg.dir);
			case TIDE -> FlightFx.add(new Flight.Tide(sp, msg.at, msg.dir, Math.round(msg.f[0]),
					msg.f[1], msg.f[2]));
			case SLASH -> FlightFx.add(new Flight.Slash(sp, msg.at, msg.dir, msg.f[0], msg.f[1],
					Math.round(msg.f[2]), Math.round(msg.f[3]), msg.f[4], msg.f[5] > 0));
			// A seventh value above zero turns on the last flag; if it is absent, the flag is off.
			case FIELD -> FlightFx.add(new Flight.Field(sp, msg.at, Math.round(msg.f[0]),
					Math.round(msg.f[1]), msg.f[2], msg.f[3], msg.f[4], msg.f[5],
					msg.f.length > 6 && msg.f[6] > 0));
			case SURGE -> {
				// An optional fifth value requests an immediate frozen-ground burst before the surge.
				if (msg.f.length > 4 && msg.f[4] > 0) IgnitionParticles.frozenGround(sp, msg.at,
						Math.round(msg.f[0] + msg.f[1] + msg.f[2]));
				// f[3] defaults to 1 when only three values are sent.
				FlightFx.add(new Flight.Surge(sp, msg.at, Math.round(msg.f[0]), Math.round(msg.f[1]),
						Math.round(msg.f[2]), msg.f.length > 3 ? msg.f[3] : 1F, msg.dir));
			}
			case SOURCE_ART -> SourceArtParticles.play(msg);
			case IGNITION_SEED -> IgnitionParticles.seed(sp, msg.at);
			case DEATH_WEAPON_TRAIL -> DeathWeaponTrailFlight.play(msg);
			// Validates its own payload before starting anything.
			case FIRE_AFTERSLASH -> FireAfterSlashFlight.play(msg);
			case BLIZZARD -> FlightFx.add(new BlizzardFlight(sp, msg.at, Math.round(msg.f[0]), msg.f[1],
					msg.f[2], Math.round(msg.f[3]), Math.round(msg.f[4])));
		}
	}
}
