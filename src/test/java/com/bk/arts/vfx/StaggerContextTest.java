/*
 * Checks that StaggerContext.with sets a reaction name for the body it runs, returns the body's
 * result and restores the outer name afterwards, even when the body throws. capture(null) reads
 * the current name, which is an empty string outside any with.
 */
package com.bk.arts.vfx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class StaggerContextTest {
    static String now() {
        return StaggerContext.capture(null);
    }

    @Test
    void nestedReactionsRestoreTheOuterOneEvenWhenTheBodyThrows() {
        assertEquals("", now());
        StaggerContext.with("long", () -> {
            assertEquals("long", now());
            assertEquals("slam", StaggerContext.with("slam", StaggerContextTest::now));
            assertEquals("long", now());
            assertEquals("", StaggerContext.with("", StaggerContextTest::now));
            // A null name reads back as an empty string, the same as an empty one.
            assertEquals("", StaggerContext.with(null, StaggerContextTest::now));
            assertThrows(IllegalStateException.class, () -> StaggerContext.with("push", () -> {
                throw new IllegalStateException();
            }));
            assertEquals("long", now());
            return null;
        });
        assertEquals("", now());
    }
}
