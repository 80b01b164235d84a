// Stand-in for Iron's Spellbooks: a spell's default configuration.
package io.redspace.ironsspellbooks.api.config;

import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import net.minecraft.resources.ResourceLocation;

public class DefaultConfig {
    public SpellRarity minRarity;
    public ResourceLocation schoolResource;
    public int maxLevel;
    public double cooldownInSeconds;
    public boolean allowCrafting;
    public boolean enabled = true;

    public DefaultConfig setMinRarity(SpellRarity rarity) {
        this.minRarity = rarity;
        return this;
    }

    public DefaultConfig setSchoolResource(ResourceLocation school) {
        this.schoolResource = school;
        return this;
    }

    public DefaultConfig setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
        return this;
    }

    public DefaultConfig setCooldownSeconds(double seconds) {
        this.cooldownInSeconds = seconds;
        return this;
    }

    public DefaultConfig setAllowCrafting(boolean allowCrafting) {
        this.allowCrafting = allowCrafting;
        return this;
    }

    public DefaultConfig build() {
        return this;
    }
}
