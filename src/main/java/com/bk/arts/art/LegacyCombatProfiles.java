/*
 * Fixed table of timing profiles for legacy arts, keyed by short id, with byAnimation turning full
 * animation names into those ids through three name prefixes. Each Profile answers, for an elapsed
 * time, whether the armor window is active and which contact window covers that time. Each Contact
 * also scales outgoing stance by the weapon's stance value.
 */
package com.bk.arts.art;

import java.util.List;
import java.util.Map;

/** Combat windows for the legacy ground-effect arts. */
public final class LegacyCombatProfiles {
    private static final String PREFIX = "bks_weapon_arts:biped/greatsword/biped_greatsword_weapon_art_";

    public record Contact(
            double open, double close, double phaseEnd, double health, double outgoingPoiseStance,
            int sourceAttackId, double flatStance) {
        /**
         * Shorter form for contacts without a flat stance part; it passes 0 for flatStance.
         */
        public Contact(double open, double close, double phaseEnd, double health,
                double outgoingPoiseStance, int sourceAttackId) {
            this(open, close, phaseEnd, health, outgoingPoiseStance, sourceAttackId, 0);
        }

        /**
         * Flat part plus weapon-scaled part: lions_claw gives 6.0 times the weapon stance, while
         * groundshatter's first contact gives a flat 36.0 whatever the weapon.
         */
        public double stance(double weaponStance) {
            return flatStance + outgoingPoiseStance * weaponStance;
        }
    }

    public record Profile(
            String id, double duration, List<Contact> contacts, double armorOpen, double armorClose) {
        public boolean armored(double elapsed) {
            // Half-open window from armorOpen to armorClose with a 1e-6 tolerance; a profile whose
            // close is not above its open, such as 0.0 and 0.0, is never armored.
            return Double.isFinite(elapsed) && armorClose > armorOpen
                    && elapsed >= armorOpen - 1.0e-6D && elapsed < armorClose - 1.0e-6D;
        }

        public Contact contact(double elapsed) {
            if (!Double.isFinite(elapsed)) return null;
            // A contact covers open up to phaseEnd, not just up to close, and the first match in
            // list order wins; in sword_dance, 1.0 falls after the first window ends at 0.95 and
            // before the second opens at 1.1, so the result is null.
            for (var contact : contacts) {
                if (elapsed >= contact.open() - 1.0e-6D && elapsed < contact.phaseEnd() - 1.0e-6D) {
                    return contact;
                }
            }
            return null;
        }
    }

    /**
     * Map.ofEntries yields an immutable map and rejects duplicate keys when the class loads.
     */
    private static final Map<String, Profile> PROFILES = Map.ofEntries(
            Map.entry("lions_claw", new Profile("lions_claw", 2.05D,
                    List.of(new Contact(0.95D, 1.2D, 2.05D, 2.4D, 6.0D, 300300820)), 0.0D, 1.4D)),
            Map.entry("sword_dance", new Profile("sword_dance", 2.1D, List.of(
                    new Contact(0.7D, 0.8D, 0.95D, 1.2D, 1.2D, 300000470),
                    new Contact(1.1D, 1.25D, 2.1D, 1.2D, 1.2D, 300000471)),
                    0.35D, 1.8D)),
            Map.entry("spinning_slash1", new Profile("spinning_slash1", 1.4D,
                    List.of(new Contact(0.55D, 0.7D, 1.4D, 1.1D, 2.9D, 300000220)), 0.0D, 0.0D)),
            Map.entry("spinning_slash2", new Profile("spinning_slash2", 1.7333D, List.of(
                    new Contact(0.15D, 0.3D, 0.45D, 0.65D, 0.9D, 300000221),
                    new Contact(0.65D, 0.8D, 1.7333D, 1.15D, 2.9D, 300000222)), 0.0D, 0.0D)),
            Map.entry("vacuum_slash", new Profile("vacuum_slash", 1.95D,
                    List.of(new Contact(0.85D, 1.0D, 1.95D, 0.75D, 1.5D, 300000417)), 0.0D, 0.0D)),
            Map.entry("stomp_brace", new Profile("stomp_brace", 1.65D, List.of(), 0.2D, 1.5D)),
            Map.entry("stomp_attack", new Profile("stomp_attack", 1.65D,
                    List.of(new Contact(0.6D, 0.85D, 1.65D, 2.15D, 6.0D, 300000290)), 0.0D, 1.2D)),
            Map.entry("groundshatter", new Profile("groundshatter", 2.0D, List.of(
                    new Contact(0.6D, 0.75D, 1.0D, 1.2027334851936218D, 0.0D, 300000790, 36.0D),
                    new Contact(1.1D, 1.2D, 2.0D, 0.7972665148063781D, 0.0D, 300000791, 12.0D)),
                    0.1D, 2.0D)),
            Map.entry("vortex_prepare", new Profile("vortex_prepare", 1.15D, List.of(), 0.25D, 1.15D)),
            Map.entry("vortex_attack", new Profile("vortex_attack", 1.65D,
                    List.of(new Contact(0.5D, 0.6D, 1.65D, 1.54D, 2.0D, 300306910)), 0.0D, 0.8D)),
            Map.entry("carian_piercer_attack_0", piercer(0)),
            Map.entry("carian_piercer_attack_1", piercer(1)),
            Map.entry("carian_piercer_attack_2", piercer(2)),
            Map.entry("carian_piercer_attack_3", piercer(3)));

    /**
     * Stage must be 0 to 3, since it indexes the four-entry health array. Stage 2 gives charge
     * 2/3, poise factor 0.7, flat stance 12.025 and source id 44500; stage 3 gives 0.8, 12.95 and
     * 44505.
     */
    private static Profile piercer(int stage) {
        double charge = stage / 3.0D;
        // Health multiplier for each of the four charge stages.
        double[] authoredHealth = {1.6D, 2.0D, 2.6D, 3.2D};
        return new Profile("carian_piercer_attack_" + stage, 1.0D,
                List.of(new Contact(0.15D, 0.3D, 1.0D, authoredHealth[stage],
                        0.5D + 0.3D * charge, stage == 3 ? 44505 : 44500,
                        10.175D + 2.7749999999999986D * charge)),
                0.0D, 0.0D);
    }

    private LegacyCombatProfiles() {}

    public static Profile byId(String id) {
        return PROFILES.get(id);
    }

    /**
     * Null, names matching no prefix and ids missing from the table all give null; for the stomp
     * prefix the text after the last slash is the id, so a name ending in /stomp_brace maps to
     * stomp_brace.
     */
    public static Profile byAnimation(String animation) {
        if (animation == null) return null;
        if (animation.startsWith(PREFIX)) {
            return byId(animation.substring(PREFIX.length()));
        }
        if (animation.startsWith("bks_weapon_arts:biped/arts/stomp_")) {
            return byId(animation.substring(animation.lastIndexOf('/') + 1));
        }
        String legacyVortexPrefix = "bks_weapon_arts:biped/greatsword/biped_greatsword_weapon_vortex_";
        return animation.startsWith(legacyVortexPrefix)
                ? byId("vortex_" + animation.substring(legacyVortexPrefix.length())) : null;
    }

    public static Map<String, Profile> all() {
        return PROFILES;
    }
}
