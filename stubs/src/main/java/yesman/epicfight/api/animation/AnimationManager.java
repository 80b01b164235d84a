// Stand-in for Epic Fight: AnimationManager, the animation registry filled by the builders of AnimationRegistryEvent.
package yesman.epicfight.api.animation;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

import yesman.epicfight.api.animation.types.DynamicAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.forgeevent.AnimationRegistryEvent;

public class AnimationManager {
    private static final AnimationManager INSTANCE = new AnimationManager();

    /** No clip files ship with the stand-in: both loads give an empty clip (identity pose). */
    private static final ClipLoader LOADER = new ClipLoader() {
        @Override
        public AnimationClip loadClipForAnimation(StaticAnimation animation) {
            return new AnimationClip();
        }

        @Override
        public AnimationClip loadAllJointsClipForAnimation(StaticAnimation animation) {
            return new AnimationClip();
        }
    };

    private final Map<ResourceLocation, AnimationAccessor<? extends StaticAnimation>> animations = new LinkedHashMap<>();

    public interface AnimationAccessor<A extends DynamicAnimation> extends AssetAccessor<A> {
    }

    public interface ClipLoader {
        AnimationClip loadClipForAnimation(StaticAnimation animation);

        AnimationClip loadAllJointsClipForAnimation(StaticAnimation animation);
    }

    private static final class Accessor<A extends DynamicAnimation> implements AnimationAccessor<A> {
        private final ResourceLocation id;
        private A animation;

        private Accessor(ResourceLocation id) {
            this.id = id;
        }

        @Override
        public A get() {
            return animation;
        }

        @Override
        public ResourceLocation registryName() {
            return id;
        }

        @Override
        public String toString() {
            return "AnimationAccessor[" + id + "]";
        }
    }

    public static AnimationManager getInstance() {
        return INSTANCE;
    }

    /** An accessor that holds what the factory builds from it (not registered). */
    public static <A extends DynamicAnimation> AnimationAccessor<A> createAccessor(ResourceLocation id, Function<AnimationAccessor<A>, A> factory) {
        Accessor<A> accessor = new Accessor<>(id);
        accessor.animation = factory.apply(accessor);
        return accessor;
    }

    @SuppressWarnings("unchecked")
    public static <A extends StaticAnimation> AnimationAccessor<A> byKey(String key) {
        ResourceLocation id = key == null ? null : ResourceLocation.tryParse(key);
        return id == null ? null : (AnimationAccessor<A>) INSTANCE.animations.get(id);
    }

    public Map<ResourceLocation, AnimationAccessor<? extends StaticAnimation>> getAnimations() {
        return Collections.unmodifiableMap(animations);
    }

    public AnimationClip loadAnimationClip(StaticAnimation animation, BiFunction<ClipLoader, StaticAnimation, AnimationClip> reader) {
        return reader.apply(LOADER, animation);
    }

    /** Host entry: posts the registry event (e.g. modBus::post) and builds every animation the listeners asked for. */
    public static void loadAnimations(Consumer<AnimationRegistryEvent> poster) {
        AnimationRegistryEvent event = new AnimationRegistryEvent();
        poster.accept(event);
        event.getBuilders().forEach((namespace, tasks) -> {
            AnimationBuilder builder = new AnimationBuilder(namespace);
            tasks.forEach(task -> task.accept(builder));
        });
    }

    public static class AnimationBuilder {
        private final String namespace;

        public AnimationBuilder(String namespace) {
            this.namespace = namespace;
        }

        public <A extends StaticAnimation> AnimationAccessor<A> nextAccessor(String path, Function<AnimationAccessor<A>, A> factory) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, path);
            AnimationAccessor<A> accessor = createAccessor(id, factory);
            accessor.get().loadAnimation();
            INSTANCE.animations.put(id, accessor);
            return accessor;
        }
    }
}
