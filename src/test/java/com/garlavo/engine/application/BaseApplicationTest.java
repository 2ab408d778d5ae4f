package com.garlavo.engine.application;

import com.garlavo.app.core.application.manager.MenuManager;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.engine.application.data.MenuItem2;
import com.garlavo.lidom.application.managers.SkuManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.garlavo.lidom.ui.LaunchedApp.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The app starts its modules and, through the launch stages, loads the config and menu that the
 * stand-in backend serves at config_url (127.0.0.1:18080).
 */
@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    /**
     * Registry keys of the modules, each expected to hold the test application.
     */
    private static final String[] MODULE_KEYS = {"lib.manager.device", "lib.manager.launch", "lib.manager.api",
            "lib.manager.media", "lib.manager.locale", "lib.manager.menu", "lib.manager.image",
            "lib.manager.tracking", "lib.manager.home", "app.manager.iab", "app.manager.package"};

    @Test
    public void launchLoadsConfigIntoEveryModuleAndParsesTheMenu() throws Exception {
        for (String key : MODULE_KEYS) {
            // Passing the key as the assertion message names the module that was not bound.
            assertSame(key, RuntimeEnvironment.getApplication(), EngineModule.ModuleRegistry.get(key).getApplication());
        }
        // No SKU rule exists before launch, which shows the later value comes from the loaded
        // config.
        assertNull(SkuManager.getInstance().getSkuRule("monthly"));

        launch();
        assertTrue(SkuManager.getInstance().isSupportedSku("monthly"));
        assertEquals("standin.monthly", SkuManager.getInstance().getSkuRule("monthly"));
        assertEquals("FAQ", AppConfig.Localization.MessageLookup.getMessage("nl.ui.faqs"));

        List<MenuItem2> items = MenuManager.getInstance().getMenuRoot().getChildren();
        assertEquals(5, items.size());
        assertEquals("schedule", MenuManager.getInstance().getMenuRoot().getDefaultChild().getId());
        assertEquals(MenuItem2.MenuItemType.SEPARATOR, items.get(2).getItemType());
        assertEquals("FAQ", items.get(3).getTitle());
        // Only the ending of the URL is checked, so the host part may vary.
        assertTrue(items.get(3).getParam("url").endsWith(":18080/pages/faq"));
    }
}
