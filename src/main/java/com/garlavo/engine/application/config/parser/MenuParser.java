/*
 * Builds a MenuEntry tree from JSON by recursing depth-first through "items", passing each child
 * its position path. A JSON error anywhere in the tree aborts the whole parse as a
 * MenuReadException.
 */
package com.garlavo.engine.application.config.parser;

import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.engine.application.config.MenuReader;
import com.garlavo.engine.application.data.MenuItem2;
import com.garlavo.engine.application.data.impl.MenuEntry;
import com.garlavo.engine.application.param.Params;
import com.garlavo.engine.application.param.TextParam;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Reads the JSON menu document: each item has optional "id", "type", "title", "params" (an object
 * of strings), "default" (true on the child that opens first) and "items" (its children). An item
 * without an id gets its position path, e.g. "0.2".
 */
public class MenuParser implements MenuReader {

    private final String text;

    public MenuParser(String text, AppConfig.Localization localization) {
        this.text = text;
    }

    @Override
    public MenuItem2 parse() throws MenuReadException {
        try {
            return read(new JSONObject(text), "");
        } catch (JSONException e) {
            throw new MenuReadException(e);
        }
    }

    private static MenuEntry read(JSONObject json, String path) throws JSONException {
        MenuEntry entry = new MenuEntry();
        // Without an "id", the path is used: the root gets "", and the root's third child's second
        // child gets "2.1".
        entry.id = json.optString("id", path);
        entry.kind = json.optString("type", null);
        // The title is kept as a TextParam, so a reference in it is resolved each time getTitle
        // reads it.
        entry.label = json.has("title") ? new TextParam(json.getString("title")) : null;
        JSONObject options = json.optJSONObject("params");
        if (options != null) {
            entry.options = new Params();
            for (Iterator<String> keys = options.keys(); keys.hasNext(); ) {
                String key = keys.next();
                entry.options.put(key, new TextParam(options.getString(key)));
            }
        }
        JSONArray items = json.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            // The root's children get "0", "1" and so on; deeper children append "." and their
            // index to the parent's path.
            MenuEntry child = read(item, path.isEmpty() ? String.valueOf(i) : path + "." + i);
            entry.children.add(child);
            // When several children are marked "default", the last one wins, since each one
            // overwrites defaultChild.
            if (item.optBoolean("default")) entry.defaultChild = child;
        }
        return entry;
    }
}
