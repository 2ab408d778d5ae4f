/*
 * A mutable menu item whose public fields MenuParser fills; the getters present them as MenuItem2,
 * resolving text on each read through TextParam.
 */
package com.garlavo.engine.application.data.impl;

import com.garlavo.engine.application.data.MenuItem2;
import com.garlavo.engine.application.param.Params;
import com.garlavo.engine.application.param.TextParam;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu item. The kind "kSeparator" makes a separator row.
 */
public class MenuEntry implements MenuItem2 {

    public String id;
    public String kind;
    public TextParam label;
    public Params options;
    public final List<MenuItem2> children = new ArrayList<>();
    public MenuItem2 defaultChild;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getTitle() {
        return label != null ? label.getText() : null;
    }

    @Override
    public String getType() {
        return kind;
    }

    @Override
    public MenuItemType getItemType() {
        // Only the exact kind "kSeparator" gives SEPARATOR; a null or any other kind is a regular
        // item.
        return "kSeparator".equals(kind) ? MenuItemType.SEPARATOR : MenuItemType.MENUITEM;
    }

    @Override
    public String getParam(String key) {
        TextParam value = options != null ? options.get(key) : null;
        return value != null ? value.getText() : null;
    }

    @Override
    public List<MenuItem2> getChildren() {
        return children;
    }

    /**
     * The child marked default, else the first child.
     */
    @Override
    public MenuItem2 getDefaultChild() {
        // With no child marked default, the first child is used, so an item with children always
        // has a default; an item without children gives null.
        return defaultChild != null ? defaultChild : children.isEmpty() ? null : children.get(0);
    }
}
