// Stand-in for Epic Fight: the entry points the host calls where the Epic Fight mod would run.
package yesman.epicfight.main;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.network.EpicFightNetworkManager;
import yesman.epicfight.registry.EpicFightRegistries;
import yesman.epicfight.registry.entries.EpicFightSounds;
import yesman.epicfight.skill.SkillSlot;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.capabilities.item.Style;
import yesman.epicfight.world.capabilities.item.WeaponTypeReloadListener;
import yesman.epicfight.world.item.EpicFightItems;

public final class EpicFightMod {
    public static final String MODID = "epicfight";

    private EpicFightMod() {
    }

    /** Before RegisterEvent: Epic Fight's skill slots and styles, the skill registry, its items and sounds, and its payloads on this bus. */
    public static void init(IEventBus modBus) {
        SkillSlot.ENUM_MANAGER.registerEnumCls(MODID, SkillSlots.class);
        Style.ENUM_MANAGER.registerEnumCls(MODID, CapabilityItem.Styles.class);
        EpicFightRegistries.bootstrap();
        EpicFightItems.ITEMS.register(modBus);
        EpicFightSounds.SOUNDS.register(modBus);
        modBus.addListener(EpicFightNetworkManager::registerPayloads);
    }

    /** Posts AnimationRegistryEvent on the bus and builds the animations. */
    public static void loadAnimations(IEventBus modBus) {
        AnimationManager.loadAnimations(modBus::post);
    }

    /** Loads the weapon presets (posting the preset registry hook); after animations, before items are used. */
    public static void loadWeaponPresets() {
        WeaponTypeReloadListener.reload();
    }

    /** Ticks the patch of every living entity of the level: animation, states, stamina, skills. */
    public static void tickLevel(Level level) {
        // A copy: a patch's animation events may spawn entities during the loop.
        for (Entity entity : java.util.List.copyOf(level.getAllEntities())) {
            if (!(entity instanceof LivingEntity) || entity.isRemoved()) continue;
            EntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(entity, EntityPatch.class);
            if (patch != null) patch.tick();
        }
    }
}
