// Stand-in for Iron's Spellbooks: an entity's magic state (its mana), one per entity.
package io.redspace.ironsspellbooks.api.magic;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;

import net.minecraft.world.entity.LivingEntity;

public class MagicData {
    private static final Map<LivingEntity, MagicData> DATA = Collections.synchronizedMap(new WeakHashMap<>());

    // A new player's pool starts at its max mana attribute; Iron's own regeneration is not part of the stand-in.
    private float mana;

    public static MagicData getPlayerMagicData(LivingEntity entity) {
        return DATA.computeIfAbsent(entity, e -> {
            MagicData data = new MagicData();
            if (e.getAttribute(AttributeRegistry.MAX_MANA) != null) data.mana = (float) e.getAttributeValue(AttributeRegistry.MAX_MANA);
            return data;
        });
    }

    public float getMana() {
        return mana;
    }

    public void setMana(float mana) {
        this.mana = mana;
    }
}
