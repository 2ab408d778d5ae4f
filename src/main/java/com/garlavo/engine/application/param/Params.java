package com.garlavo.engine.application.param;

import java.util.LinkedHashMap;

/**
 * Options of a menu item, by key.
 */
public class Params extends LinkedHashMap<String, TextParam> {
}
