/*
 * Checks how ArtCatalogue.canonical names an art id. A bare mod art such as vortex gains the
 * bks_weapon_arts namespace, while built-in stomp, the clear scroll id and ids that already have a
 * namespace pass unchanged, and null gives null.
 */
package com.bk.arts.scroll;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class ArtCatalogueTest {
    @Test
    void bareIdsGetTheModsNamespaceExceptBuiltInArtsAndTheClearScroll() {
        assertEquals("bks_weapon_arts:vortex", ArtCatalogue.canonical("vortex"));
        assertEquals("stomp", ArtCatalogue.canonical("stomp"));
        assertEquals("default_ash_of_war", ArtCatalogue.canonical("default_ash_of_war"));
        assertEquals("epicfight:sweeping_edge", ArtCatalogue.canonical("epicfight:sweeping_edge"));
        assertNull(ArtCatalogue.canonical(null));
    }
}
