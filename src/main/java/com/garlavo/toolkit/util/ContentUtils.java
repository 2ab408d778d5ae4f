package com.garlavo.toolkit.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Turns text content into the forms that readers take.
 */
public class ContentUtils {

    /**
     * The UTF-8 bytes of the text; null gives an empty stream.
     */
    public static InputStream toInput(String text) {
        return new ByteArrayInputStream(text == null ? new byte[0] : text.getBytes(Charset.forName("UTF-8")));
    }
}
