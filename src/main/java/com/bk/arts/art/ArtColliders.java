package com.bk.arts.art;

import yesman.epicfight.api.collider.Collider;
import yesman.epicfight.api.collider.MultiOBBCollider;

/** Colliders shared by the weapon arts. */
public final class ArtColliders {
    /** A broad sweep in front of the blade, a little wider than the arc swing of the greatsword arts. */
    static final Collider WIDE = new MultiOBBCollider(3, 1.2D, 0.8D, 1.7D, 0.0D, 0.0D, -1.2D);

    private ArtColliders() {
    }
}
