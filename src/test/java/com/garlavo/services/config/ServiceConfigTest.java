package com.garlavo.services.config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServiceConfigTest {

    /**
     * ApiManager stops the check-games poll when no games are left, which it sees as no params.
     */
    @Test
    public void gamesGoOutAsCommaListsAndNoGamesAsNoParams() {
        ServiceConfig config = new ServiceConfig();
        config.setDids(new ArrayList<String>());
        assertTrue(config.getDefaultParams().isEmpty());

        config.setIds(Arrays.asList("7", "9"));
        assertEquals(Collections.singletonMap("eventids", "7,9"), config.getDefaultParams());
    }
}
