/*
 * Loads a small config text through ConfigParser into the AppConfig singleton before each test,
 * then checks lookups through AppConfig.Localization. A top-level value and a section key with the
 * same name are read separately. Placeholders are filled from call arguments and from params set
 * globally. A message key with no entry comes back as the key itself.
 */
package com.garlavo.engine.application.config;

import com.garlavo.engine.application.config.parser.ConfigParser;
import com.garlavo.toolkit.util.ContentUtils;

import org.junit.Before;
import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Look-ups of a loaded config: sections, placeholders and messages.
 */
public class AppConfigTest {

    @Before
    public void load() throws Exception {
        AppConfig.init(null);
        // The text sets nl.service.qos both as a top-level key and as a section header, so the
        // first test can tell the two lookups apart.
        AppConfig.getInstance().update(new ConfigParser(ContentUtils.toInput(
                "nl.service.qos = app1\n"
                        + "nl.image.path.team = http://h/{teamCode}.png?t={timestamp}&x={other}\n"
                        + "nl.p.failed = Sorry {firstname}\n"
                        + "[nl.service.qos]\n"
                        + "siteID = http://h/qos?a=b\n"), AppConfig.Localization.getDefault()).parse());
    }

    @Test
    public void aNameIsBothAValueAndASection() {
        assertEquals("app1", AppConfig.Localization.getValue("nl.service.qos"));
        assertEquals("http://h/qos?a=b", AppConfig.Localization.getValue("nl.service.qos", "siteID"));
        // siteID exists only inside the section, so a top-level lookup gives null.
        assertNull(AppConfig.Localization.getValue("siteID"));
    }

    @Test
    public void placeholdersTakeArgumentsThenGlobalParamsAndOthersStay() {
        AppConfig.Localization.setParam("timestamp", "42");
        // teamCode comes from the call's params and timestamp from the earlier setParam; {other}
        // has a value in neither, so it stays in the result as written.
        assertEquals("http://h/LIC.png?t=42&x={other}", AppConfig.Localization.getValue("nl.image.path.team",
                AppConfig.Localization.Params.of("teamCode", "LIC")));
    }

    @Test
    public void aMissingMessageIsItsKey() {
        // The text has no such key, so the key is returned; the second call fills {firstname} from
        // the map.
        assertEquals("nl.ui.none", AppConfig.Localization.MessageLookup.getMessage("nl.ui.none"));
        assertEquals("Sorry Ana", AppConfig.Localization.MessageLookup.getMessage("nl.p.failed",
                Collections.singletonMap("firstname", "Ana")));
    }
}
