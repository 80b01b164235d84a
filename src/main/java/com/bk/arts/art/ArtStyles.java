package com.bk.arts.art;

import yesman.epicfight.world.capabilities.item.Style;

/**
 * The weapon styles this mod adds to Epic Fight presets (see {@link ArtPresetHooks}).
 */
public enum ArtStyles implements Style {
    /** Held while the player is in an art stance: the stance combo and motions. */
    STANCE;

    private final int id;

    ArtStyles() {
        this.id = Style.ENUM_MANAGER.assign(this);
    }

    /** The stance families are two-handed. */
    @Override
    public boolean canUseOffhand() {
        return false;
    }

    @Override
    public int universalOrdinal() {
        return id;
    }
}
