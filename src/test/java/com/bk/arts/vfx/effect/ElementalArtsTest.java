/*
 * Checks ElementalArts.rowFor for GROUND_SLAM under every Element. NONE, FRENZY and VELVET get
 * null, and every other element gets a row whose spec school equals the element's own school.
 */
package com.bk.arts.vfx.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Set;

import com.bk.arts.vfx.flight.PageSpells;
import org.junit.jupiter.api.Test;

class ElementalArtsTest {
    @Test
    void eachElementCastsTheRowOfItsOwnSchoolAndTheUnschooledNone() {
        for (Element e : Element.values()) {
            PageSpells.Row row = ElementalArts.rowFor(Morphs.Skill.GROUND_SLAM, e);
            if (Set.of(Element.NONE, Element.FRENZY, Element.VELVET).contains(e)) {
                // The element name is each assertion's message, so a failure names the case that
                // broke.
                assertNull(row, e.name());
            } else {
                assertNotNull(row, e.name());
                assertEquals(e.school(), row.spec().school(), e.name());
            }
        }
    }
}
