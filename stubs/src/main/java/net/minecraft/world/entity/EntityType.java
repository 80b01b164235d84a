// Stand-in for Minecraft: an entity kind: its factory, size and default attributes.
package net.minecraft.world.entity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player",
            Builder.<Player>createNothing(MobCategory.MISC).sized(0.6F, 1.8F).build("player")
                    .withAttribute(Attributes.ATTACK_DAMAGE, 1.0).withAttribute(Attributes.ATTACK_SPEED, 4.0)
                    .withAttribute(Attributes.MOVEMENT_SPEED, 0.1));

    public static final EntityType<Zombie> ZOMBIE = register("zombie",
            Builder.<Zombie>of(Zombie::new, MobCategory.MONSTER).sized(0.6F, 1.95F).build("zombie")
                    .withAttribute(Attributes.ATTACK_DAMAGE, 3.0).withAttribute(Attributes.MOVEMENT_SPEED, 0.23));

    @Nullable
    private final EntityFactory<T> factory;
    private final float width;
    private final float height;
    private final boolean fireImmune;
    // Attributes (with base values) a living entity of this type gets besides the living defaults.
    private final Map<Holder<Attribute>, Double> attributes = new LinkedHashMap<>();

    private EntityType(@Nullable EntityFactory<T> factory, float width, float height, boolean fireImmune) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.fireImmune = fireImmune;
    }

    private static <T extends Entity> EntityType<T> register(String name, EntityType<T> type) {
        BuiltInRegistries.ENTITY_TYPE.register(
                ResourceKey.create(Registries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(name)), type);
        return type;
    }

    // A new entity of this type in the level (not yet added to it); null for types without a factory.
    @Nullable
    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public boolean fireImmune() {
        return fireImmune;
    }

    // Gives living entities of this type the attribute (NeoForge's attribute events call this).
    public EntityType<T> withAttribute(Holder<Attribute> attribute, double baseValue) {
        attributes.put(attribute, baseValue);
        return this;
    }

    public Map<Holder<Attribute>, Double> getAttributes() {
        return Collections.unmodifiableMap(attributes);
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        @Nullable
        private final EntityFactory<T> factory;
        private float width = 0.6F;
        private float height = 1.8F;
        private boolean fireImmune;

        /**
         * The category argument is dropped here, whereas the game's builder keeps it and the built
         * type reports it through getCategory().
         */
        private Builder(@Nullable EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        // For types whose entities are made by other means (players).
        public static <T extends Entity> Builder<T> createNothing(MobCategory category) {
            return new Builder<>(null, category);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> fireImmune() {
            this.fireImmune = true;
            return this;
        }

        // Summoning, saving, tracking range and update interval only matter to a networked server.
        public Builder<T> noSummon() {
            return this;
        }

        public Builder<T> noSave() {
            return this;
        }

        public Builder<T> clientTrackingRange(int chunks) {
            return this;
        }

        public Builder<T> updateInterval(int ticks) {
            return this;
        }

        /**
         * The id is not used here; the game's builder uses it to look up the entity's data-fixer
         * type when the type is saved.
         */
        public EntityType<T> build(String id) {
            return new EntityType<>(factory, width, height, fireImmune);
        }
    }
}
