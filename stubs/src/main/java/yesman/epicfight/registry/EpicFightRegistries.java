// Stand-in for Epic Fight: EpicFightRegistries, Epic Fight's own registries.
package yesman.epicfight.registry;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import yesman.epicfight.skill.Skill;

public final class EpicFightRegistries {
    public static final Registry<Skill> SKILL = BuiltInRegistries.add(new MappedRegistry<>(Keys.SKILL));

    private EpicFightRegistries() {
    }

    public static final class Keys {
        public static final ResourceKey<Registry<Skill>> SKILL = ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("epicfight", "skill"));

        static {
            // The registry must be in BuiltInRegistries.REGISTRY before RegisterEvent is posted for it.
            bootstrap();
        }

        private Keys() {
        }
    }

    public static void bootstrap() {
    }
}
