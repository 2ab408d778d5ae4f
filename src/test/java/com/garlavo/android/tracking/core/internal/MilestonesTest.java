/*
 * Checks that percentage milestones are read from a loose list, reported one per check in rising
 * order, and either skipped or kept after a seek.
 */
package com.garlavo.android.tracking.core.internal;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MilestonesTest {

    @Test
    public void reportsEachMilestoneOnceLowestFirst() {
        // This list is unsorted, has spaces and a bad entry; only 25 and 50 are ever reported.
        Milestones milestones = new Milestones("50, 25,x", false);
        assertEquals(-1, milestones.check(10000, 100000));
        // At 60% both 25 and 50 are passed, but one check returns only the lowest, and 50 comes on
        // the next check.
        assertEquals(25, milestones.check(60000, 100000));
        assertEquals(50, milestones.check(60000, 100000));
        assertEquals(-1, milestones.check(90000, 100000));
        milestones.reset();
        assertEquals(25, milestones.check(30000, 100000));
    }

    @Test
    public void seekPassesJumpedMilestonesUnlessOverSeek() {
        Milestones skip = new Milestones("25,50,75", false);
        skip.setDuration(100000);
        // Seeking to 60 s of 100 s marks 25 and 50 as passed without reporting them, so 75 is
        // next.
        skip.onSeek(60000);
        assertEquals(-1, skip.check(60000, 100000));
        assertEquals(75, skip.check(80000, 100000));

        // With the second argument true, milestones jumped by the seek are still reported one by
        // one.
        Milestones over = new Milestones("25,50,75", true);
        over.setDuration(100000);
        over.onSeek(60000);
        assertEquals(25, over.check(60000, 100000));
        assertEquals(50, over.check(60000, 100000));
    }
}
