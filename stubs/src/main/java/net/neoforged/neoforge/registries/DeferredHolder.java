// Stand-in for NeoForge: a holder for a registry entry, bound when its registry fills.
package net.neoforged.neoforge.registries;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;
    private Holder<R> bound;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) {
        return new DeferredHolder<>(key);
    }

    /** Binds to the registry's holder of this key; done by DeferredRegister after registration. */
    void bind(Registry<R> registry) {
        bound = registry.getHolder(key).orElseThrow(() -> new IllegalStateException("Not registered: " + key));
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        return (T) value();
    }

    @Override
    public R value() {
        // Binding happens only through bind, which the registering side must call; NeoForge's
        // holder instead looks its entry up on first access, so here an entry that is registered
        // but not yet bound still throws.
        if (bound == null) throw new NullPointerException("Trying to access unbound value: " + key);
        return bound.value();
    }

    public ResourceLocation getId() {
        return key.location();
    }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }

    @Override
    public boolean is(ResourceKey<R> other) {
        return key.equals(other);
    }

    @Override
    public boolean is(TagKey<R> tag) {
        return bound != null && bound.is(tag);
    }

    /** Equal to any holder of the same registry key. */
    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof Holder<?> h && h.unwrapKey().map(key::equals).orElse(false);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key);
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key + "}";
    }
}
