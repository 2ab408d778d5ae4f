/*
 * Caches typefaces loaded from assets in a static map keyed by asset path and shared across the
 * process, so a font that loaded once is reused.
 */
package com.garlavo.lidom.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class TypefaceCache
{
    private static Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();

    public static Typeface loadTypeface(Context context, String typefacePath)
    {
        // Hashtable rejects null keys, so a null path throws from get.
        Typeface typeface = typefaceCache.get(typefacePath);
        if (typeface == null)
        {
            try
            {
                typeface = Typeface.createFromAsset(context.getAssets(), typefacePath);
                typefaceCache.put(typefacePath, typeface);
            }
            catch (Exception e)
            {
                typeface = null;
            }
        }
        return typeface;
    }
}
