package com.garlavo.app.core.application.manager;

import com.garlavo.engine.application.EngineModule;
import com.garlavo.engine.application.data.MenuItem2;
import com.garlavo.engine.application.data.impl.MenuEntry;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the drawer menu tree loaded at launch and tells its listeners when it changes. Until a menu
 * loads the root is an empty entry, never null.
 */
public class MenuManager extends EngineModule {

    private final List<MenuUpdateListener> listeners = new CopyOnWriteArrayList<>();
    private MenuItem2 menuRoot = new MenuEntry();

    public static MenuManager getInstance() {
        return (MenuManager) EngineModule.ModuleRegistry.getModule("lib.manager.menu");
    }

    public MenuItem2 getMenuRoot() {
        return menuRoot;
    }

    public void setMenuRoot(MenuItem2 root) {
        menuRoot = root == null ? new MenuEntry() : root;
        for (MenuUpdateListener listener : listeners) {
            listener.onMenuUpdated(this, menuRoot);
        }
    }

    /**
     * The menu has a single level, so the selection is the root; its default child opens first.
     */
    public MenuItem2 getSelectedItem() {
        return menuRoot;
    }

    /**
     * The first item, depth first, whose kind equals type, or null.
     */
    public MenuItem2 getItem(String type) {
        return findItem(menuRoot, type);
    }

    private static MenuItem2 findItem(MenuItem2 item, String type) {
        if (type.equals(item.getType())) {
            return item;
        }
        for (MenuItem2 child : item.getChildren()) {
            MenuItem2 found = findItem(child, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public void addListener(MenuUpdateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(MenuUpdateListener listener) {
        listeners.remove(listener);
    }

    public interface MenuUpdateListener {
        void onMenuUpdated(MenuManager manager, MenuItem2 item);
    }
}
