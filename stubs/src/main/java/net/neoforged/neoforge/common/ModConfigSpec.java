// Stand-in for NeoForge: a config spec (sections, values with defaults, comments and validation).
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private CommentedConfig data;
    private Runnable saver;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
        for (ConfigValue<?> v : values) v.spec = this;
    }

    /** True once a config file has been read into this spec. */
    public boolean isLoaded() {
        return data != null;
    }

    /** A fresh config holding every default value with its comment. */
    public CommentedConfig createDefaultConfig() {
        CommentedConfig config = TomlFormat.newConfig(LinkedHashMap::new);
        correct(config);
        return config;
    }

    /** Replaces missing or invalid entries by their defaults and (re)sets the comments; true if a value changed. */
    public boolean correct(CommentedConfig config) {
        boolean changed = false;
        for (ConfigValue<?> v : values) {
            if (!v.test(config.get(v.path))) {
                config.set(v.path, v.defaultValue);
                changed = true;
            }
            String comment = v.fullComment();
            if (comment != null) config.setComment(v.path, comment);
        }
        // Entries in the file that match no defined value are left in place, unlike NeoForge,
        // whose correct removes such unused entries.
        for (Map.Entry<List<String>, String> e : sectionComments.entrySet()) {
            if (config.contains(e.getKey())) config.setComment(e.getKey(), e.getValue());
        }
        return changed;
    }

    /** Makes the values read from (and set into) {@code config}. */
    public void acceptConfig(CommentedConfig config) {
        this.data = config;
    }

    /** Host: as above, with how {@link #save()} writes the values to their file. */
    public void acceptConfig(CommentedConfig config, Runnable saver) {
        acceptConfig(config);
        this.saver = saver;
    }

    /** Writes the loaded values (with what was set) back to the config file. */
    public void save() {
        if (saver == null) throw new IllegalStateException("Cannot save a config that was not loaded from a file");
        saver.run();
    }

    public CommentedConfig getLoadedConfig() {
        return data;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private final List<String> current = new ArrayList<>();
        private String pendingComment;

        public Builder comment(String... lines) {
            pendingComment = String.join("\n", lines);
            return this;
        }

        public Builder push(String path) {
            current.addAll(split(path));
            if (pendingComment != null) sectionComments.put(List.copyOf(current), pendingComment);
            pendingComment = null;
            return this;
        }

        public Builder pop() {
            if (current.isEmpty()) throw new IllegalStateException("pop() without push()");
            current.remove(current.size() - 1);
            return this;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            Class<?> type = defaultValue.getClass();
            return add(new ConfigValue<>(path(path), defaultValue, type::isInstance));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path(path), defaultValue));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue,
                                                              Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(path(path), defaultValue, listValidator(elementValidator)));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path(path), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(path), defaultValue, min, max));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values), Map.copyOf(sectionComments));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            value.comment = pendingComment;
            pendingComment = null;
            values.add(value);
            return value;
        }

        private List<String> path(String path) {
            List<String> full = new ArrayList<>(current);
            full.addAll(split(path));
            return List.copyOf(full);
        }

        private static List<String> split(String path) {
            return Arrays.asList(path.split("\\."));
        }

        // An empty list is valid (the mod's configs document empty lists as meaningful).
        private static Predicate<Object> listValidator(Predicate<Object> element) {
            // An empty list passes here, unlike NeoForge, where defineList rejects an empty list
            // and only defineListAllowEmpty accepts one.
            return o -> o instanceof List<?> list && list.stream().allMatch(element);
        }
    }

    public static class ConfigValue<T> {
        final List<String> path;
        final T defaultValue;
        private final Predicate<Object> validator;
        String comment;
        ModConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, Predicate<Object> validator) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.validator = validator;
        }

        public T get() {
            if (spec == null || spec.data == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + path);
            }
            Object raw = spec.data.get(path);
            return raw == null ? defaultValue : convert(raw);
        }

        /** Sets the value in the loaded config; ModConfig.save() writes it to the file. */
        public void set(T value) {
            if (spec == null || spec.data == null) {
                throw new IllegalStateException("Cannot set config value before config is loaded: " + path);
            }
            spec.data.set(path, value);
        }

        boolean test(Object raw) {
            return raw != null && validator.test(raw);
        }

        @SuppressWarnings("unchecked")
        T convert(Object raw) {
            return (T) raw;
        }

        String fullComment() {
            return comment;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            // Only a Boolean passes, so the string "true" or "false" in the file is reset to the
            // default here, whereas NeoForge's boolean validator also accepts those strings.
            super(path, defaultValue, o -> o instanceof Boolean);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min, max;

        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue, o -> o instanceof Number n && (n instanceof Integer || n instanceof Long)
                    && n.longValue() >= min && n.longValue() <= max);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer convert(Object raw) {
            return ((Number) raw).intValue();
        }

        @Override
        String fullComment() {
            return (comment == null ? "" : comment + "\n") + "Range: " + min + " ~ " + max;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min, max;

        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, defaultValue, o -> o instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max);
            this.min = min;
            this.max = max;
        }

        @Override
        Double convert(Object raw) {
            return ((Number) raw).doubleValue();
        }

        @Override
        String fullComment() {
            return (comment == null ? "" : comment + "\n") + "Range: " + min + " ~ " + max;
        }
    }
}
