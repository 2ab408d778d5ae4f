/*
 * Builds MenuItem2 trees from menu JSON with MenuParser under Robolectric. An item without an id
 * gets its index path, and an item without a type is a MENUITEM. The first child is the default
 * unless a child is marked "default". Titles pass through the StringResolver set in the registry,
 * and JSON that does not parse raises MenuReadException.
 */
package com.garlavo.engine.application.config.parser;

import com.garlavo.common.StringResolverRegistry;
import com.garlavo.engine.application.config.MenuReader;
import com.garlavo.engine.application.data.MenuItem2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MenuParserTest {

    @After
    public void dropResolver() {
        // The resolver is held by a shared registry, so it is cleared after each test and does not
        // carry into the next one.
        StringResolverRegistry.getInstance().setStringResolver(null);
    }

    @Test
    public void itemsWithoutIdGetTheirPathAndTheFirstChildIsTheDefault() throws Exception {
        // The group has no id, so it gets "0", its index under the root; its separator child, also
        // without an id, gets "0.0".
        MenuItem2 root = new MenuParser("{\"items\":[{\"type\":\"kGroup\",\"items\":[{\"type\":\"kSeparator\"},"
                + "{\"id\":\"b\",\"params\":{\"url\":\"http://h/b\"}}]}]}", null).parse();
        MenuItem2 group = root.getDefaultChild();
        assertEquals("0", group.getId());
        assertEquals("0.0", group.getDefaultChild().getId());
        assertEquals(MenuItem2.MenuItemType.SEPARATOR, group.getDefaultChild().getItemType());
        assertEquals(MenuItem2.MenuItemType.MENUITEM, group.getChildren().get(1).getItemType());
        // Lookup.find on the root returns the very instance held as the child.
        assertSame(group.getChildren().get(1), MenuItem2.Lookup.find(root, group.getChildren().get(1)));
        assertEquals("http://h/b", group.getChildren().get(1).getParam("url"));
        // An item with no title in the JSON has a null title.
        assertNull(group.getTitle());
    }

    @Test
    public void theMarkedChildIsTheDefaultAndTitlesResolve() throws Exception {
        StringResolverRegistry.getInstance().setStringResolver(new StringResolverRegistry.StringResolver() {
            @Override
            public String resolve(String str) {
                // Swaps the @nlkey/ prefix for readable text, so the assert can see that the
                // parser passed the title through the resolver.
                return str.replace("@nlkey/", "text of ");
            }
        });
        MenuItem2 root = new MenuParser("{\"items\":[{\"id\":\"a\"},{\"id\":\"b\",\"default\":true,"
                + "\"title\":\"@nlkey/nl.ui.b\"}]}", null).parse();
        // "default": true on b wins over a, which is the first child.
        assertEquals("b", root.getDefaultChild().getId());
        assertEquals("text of nl.ui.b", root.getDefaultChild().getTitle());
    }

    @Test(expected = MenuReader.MenuReadException.class)
    public void badJsonFails() throws Exception {
        // The JSON stops after "[", so parsing it fails.
        new MenuParser("{\"items\":[", null).parse();
    }
}
