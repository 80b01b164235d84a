package com.bk.arts.vfx.flight;

import com.bk.arts.vfx.effect.Element;
import com.bk.arts.vfx.effect.Morphs;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The authored spell rows of the morph skills. A row is keyed {@code m_<skill>_<school>} (plus
 * the lone {@code meteor} row) and gives the cast its {@link FlightSpec} and its tuning numbers:
 * top-level ones such as {@code size}, and named subs ({@code beam}, {@code slash}, {@code field},
 * {@code vortex}) read by the morph the skill plays for that school.
 *
 * <p>Numbers are written as {@code key=value} lists; flags are 1 or 0.
 */
public final class PageSpells {

    /** The skill halves of the row keys. */
    private static final String[] SKILLS = {"gs_stance_1", "gs_stance_2", "katana_1", "katana_2", "stomp",
            "ground_slam", "thrust", "vacuum", "vortex", "sword_dance", "lions_claw", "strike_1", "strike_2",
            "elemental_slash", "spinning"};

    /** The school halves of the row keys. */
    private static final String[] SCHOOLS = {"fire", "frost", "lightning", "holy", "glint", "gravity", "dark",
            "blood", "poison"};

    public static final Map<String, Row> ROWS = build();

    private PageSpells() {}

    /** The named row, or null. */
    public static Row row(String key) {
        return ROWS.get(key);
    }

    /** A named bundle of tuning numbers. */
    public static final class Sub {
        private final Map<String, Float> values = new HashMap<>();

        Sub(String numbers) {
            for (String pair : numbers.trim().split("\\s+")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                values.put(pair.substring(0, eq), Float.parseFloat(pair.substring(eq + 1)));
            }
        }

        public float f(String key, float fallback) {
            Float v = values.get(key);
            return v == null ? fallback : v;
        }

        public int i(String key, int fallback) {
            Float v = values.get(key);
            return v == null ? fallback : Math.round(v);
        }

        public boolean has(String key) {
            return values.containsKey(key);
        }

        public boolean b(String key) {
            return f(key, 0F) != 0F;
        }
    }

    /** One authored cast: its flight recipe, its flight time, its numbers and its subs. */
    public static final class Row {
        private final FlightSpec spec;
        private final int fly;
        private final Sub numbers;
        private final Map<String, Sub> subs = new HashMap<>();

        Row(FlightSpec spec, int fly, String numbers) {
            this.spec = spec;
            this.fly = fly;
            this.numbers = new Sub(numbers);
        }

        Row with(String name, String numbers) {
            subs.put(name, new Sub(numbers));
            return this;
        }

        /** The named sub, or null when the row has none. */
        public Sub sub(String name) {
            return subs.get(name);
        }

        public FlightSpec spec() {
            return spec;
        }

        public float f(String key, float fallback) {
            return numbers.f(key, fallback);
        }

        /** The cast's length, the spec's L. */
        public float L() {
            return spec.L();
        }

        /** Ticks the cast spends in flight. */
        public int fly() {
            return fly;
        }
    }

    private static Map<String, Row> build() {
        Map<String, Row> rows = new LinkedHashMap<>();
        for (String skill : SKILLS) {
            for (String school : SCHOOLS) {
                rows.put("m_" + skill + "_" + school, morph(skill, school));
            }
        }
        // A molten ball falling onto the mark over 14 ticks.
        rows.put("meteor", new Row(FlightSpec.fire(FlightSpec.Tier.HUGE, 1.8F, 0.5F, 16, 1.2F, 34, 12)
                .withPool(3.2F).withAfter(1.1F, 14), 14, ""));
        return Map.copyOf(rows);
    }

    private static Morphs.Skill skill(String key) {
        return switch (key) {
            case "katana_1" -> Morphs.Skill.KATANA_STANCE_1;
            case "katana_2" -> Morphs.Skill.KATANA_STANCE_2;
            case "thrust" -> Morphs.Skill.IMPALING_THRUST;
            case "vacuum" -> Morphs.Skill.VACUUM_SLASH;
            case "strike_1" -> Morphs.Skill.ELEMENTAL_STRIKE_1;
            case "strike_2" -> Morphs.Skill.ELEMENTAL_STRIKE_2;
            case "spinning" -> Morphs.Skill.SPINNING_SLASH_1;
            default -> Morphs.Skill.valueOf(key.toUpperCase(Locale.ROOT));
        };
    }

    private static Element element(String school) {
        return switch (school) {
            case "glint" -> Element.GLINT;
            case "gravity" -> Element.MAGIC;
            default -> Element.valueOf(school.toUpperCase(Locale.ROOT));
        };
    }

    /** How heavily a school's casts are drawn. */
    private static float heft(School s) {
        return switch (s) {
            case FIRE -> 1.15F;
            case FROST, GRAVITY -> 1.1F;
            case DARK, POISON -> 1.05F;
            case LIGHTNING -> 0.95F;
            default -> 1.0F;
        };
    }

    /** The row a skill plays for a school, shaped by the morph that pair resolves to. */
    private static Row morph(String key, String school) {
        Morphs.Skill skill = skill(key);
        Element e = element(school);
        School s = e.school();
        float h = heft(s);
        boolean gs2 = skill == Morphs.Skill.GS_STANCE_2;
        return switch (Morphs.of(skill, e)) {
            case SLASH -> new Row(SkillFx.spec(s, FlightSpec.Tier.LARGE, 1.2F * h, 0, 0), 0, "")
                    .with("slash", skill == Morphs.Skill.ELEMENTAL_SLASH
                            ? "sweep=3.1 reach=2.6 ticks=10 rate=28 scale=" + 1.15F * h + " single=1"
                            : "sweep=2.9 reach=2.2 ticks=9 rate=26 scale=" + h + " single=1");
            case SPEW -> new Row(FlightSpec.of(s, FlightSpec.Tier.LARGE, 1.25F * h, 0.2F, 0, 0, 18, 5), 0, "");
            case BEAM -> new Row(FlightSpec.of(s, FlightSpec.Tier.MID, 0.4F, 0.16F, 8, 0, 12, 8), 0, "")
                    .with("beam", gs2 && e == Element.GLINT ? "width=0.77 len=36"
                            : gs2 ? "width=0.4 len=40" : "width=" + 0.3F * h + " len=40");
            case SPEAR -> new Row(SkillFx.spear(s), 0, "size=" + 1.4F * h);
            case BLAST -> {
                float l = (skill == Morphs.Skill.VORTEX ? 1.3F : skill == Morphs.Skill.GROUND_SLAM ? 2.4F : 1.9F) * h;
                yield new Row(SkillFx.spec(s, l >= 2.0F ? FlightSpec.Tier.HUGE : FlightSpec.Tier.LARGE, l,
                        Math.round(18 * l), Math.round(6 * l)), 0, "").with("field", "waves=3 gap=8");
            }
            case HAIMA -> {
                float l = skill == Morphs.Skill.LIONS_CLAW ? 1.85F : 2.3F;
                yield new Row(FlightSpec.glint(FlightSpec.Tier.HUGE, l, 0.45F, 0, 0, Math.round(26 * l / 2.3F), 6)
                        .withFx(true), 0, "");
            }
            case POOL -> new Row(SkillFx.spec(s, FlightSpec.Tier.LARGE, 1.68F, 20, 8), 0, "")
                    .with("field", "len=52 radius=3.84 scale=2.64");
            case AWAKENING -> new Row(SkillFx.spec(s, FlightSpec.Tier.LARGE, 1.56F, 14, 4), 0, "")
                    .with("field", "len=40 radius=3.9 scale=1.82 every=10 beats=3");
            case MIST -> new Row(SkillFx.spec(s, FlightSpec.Tier.LARGE, 1.6F, 14, 4), 0, "")
                    .with("field", "len=60 radius=3.4 scale=1.35 every=12 beats=5");
            case DOT -> {
                float d = s == School.POISON ? 1.4F : 1.0F;
                yield new Row(SkillFx.spec(s, FlightSpec.Tier.LARGE, 1.7F * d, 16, 5), 0, "")
                        .with("field", "len=80 radius=" + 3.6F * d + " scale=" + 1.4F * d + " every=10 beats=8");
            }
            case STORM -> new Row(SkillFx.spec(s, FlightSpec.Tier.LARGE, 1.5F * h, 14, 3), 0, "")
                    .with("vortex", "len=56 height=8 radius=12 density=18 turn=0.5");
            case CONJURE -> new Row(SkillFx.spec(s, FlightSpec.Tier.LARGE, 1.7F, 20, 8), 0, "size=1.1");
            // Arcs, paths, the meteor and the trail-only skills draw from their own code.
            default -> new Row(SkillFx.spec(s, FlightSpec.Tier.LARGE, 1.2F * h, 12, 6), 0, "");
        };
    }
}
