// Stand-in for Minecraft: Holder, a handle on a registry value (bound by the registry at registration).
package net.minecraft.core;

import java.util.Collection;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    default Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }

    default boolean is(ResourceKey<T> key) { return unwrapKey().map(k -> k == key).orElse(false); }

    default boolean is(TagKey<T> tag) { return false; }

    /** A holder for a value that is not in any registry. */
    static <T> Holder<T> direct(T value) { return () -> value; }

    /** The registry's own holder of one entry: its key, its value and the tags bound to it. */
    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        private final Set<TagKey<T>> tags = new HashSet<>();

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() { return key; }
        @Override public T value() { return value; }
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }
        @Override public boolean is(TagKey<T> tag) { return tags.contains(tag); }

        public void bindTags(Collection<TagKey<T>> newTags) {
            tags.clear();
            tags.addAll(newTags);
        }

        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
