package com.garlavo.engine.application.data;

import java.io.Serializable;
import java.util.List;

/**
 * One item of the menu tree.
 */
public interface MenuItem2 extends Serializable {

    enum MenuItemType {
        MENUITEM, SEPARATOR
    }

    String getId();

    String getTitle();

    /**
     * The kind, e.g. "kSchedule", "kOndemand", "kWebview" or "kAppInfo".
     */
    String getType();

    MenuItemType getItemType();

    String getParam(String key);

    List<MenuItem2> getChildren();

    /**
     * The child that opens first, or null when there are no children.
     */
    MenuItem2 getDefaultChild();

    class Lookup {

        /**
         * The item in the tree under root with the target's id, or null.
         */
        public static MenuItem2 find(MenuItem2 root, MenuItem2 target) {
            if (root == null || target == null || target.getId() == null) return null;
            if (target.getId().equals(root.getId())) return root;
            for (MenuItem2 child : root.getChildren()) {
                MenuItem2 found = find(child, target);
                if (found != null) return found;
            }
            return null;
        }
    }
}
