package com.garlavo.engine.application.param;

import com.garlavo.common.StringResolverRegistry;

import java.io.Serializable;

/**
 * A text value; a reference such as "@nlkey/x" is resolved when it is read.
 */
public class TextParam implements Serializable {

    private final String text;

    public TextParam(String text) {
        this.text = text;
    }

    public String getText() {
        return text != null ? StringResolverRegistry.getInstance().resolve(text) : null;
    }
}
