/*
 * Inspects an Intent's data URI. It can check for the "nllidom" scheme, copy the URI from one
 * intent to another, filter by host, and read the authority or the first path segment. A null
 * intent or URI yields false, null or no change instead of an exception.
 */
package com.garlavo.lidom.util;

import android.content.Intent;
import android.net.Uri;

import java.util.List;

public class IntentUtils
{

    public static boolean isNllidomIntent(Intent intent)
    {
        if (intent != null)
        {
            Uri uri = intent.getData();
            if (uri != null && "nllidom".equals(uri.getScheme()))
            {
                return true;
            }
        }
        return false;
    }

    public static void copyData(Intent parentIntent, Intent intent)
    {
        if (parentIntent != null && intent != null)
        {
            Uri parentUri = parentIntent.getData();
            // The target's existing data is kept when the parent has none.
            if (parentUri != null)
            {
                intent.setData(parentUri);
            }
        }
    }

    public static Uri getIntentUri(Intent intent)
    {
        return getIntentUriForHost(intent, null);
    }

    public static Uri getIntentUriForHost(Intent intent, String host)
    {
        if (intent != null && intent.getData() != null)
        {
            Uri uri = intent.getData();
            String origHost = uri.getHost();
            // A null host means no filtering. Otherwise the host must match exactly, so "game"
            // against a URI host of "Game" returns null.
            if (host != null)
            {
                if (host.equals(origHost))
                {
                    return intent.getData();
                }
                else
                {
                    return null;
                }
            }
            else
            {
                return uri;
            }
        }
        return null;
    }

    public static String getAuthority(Uri uri)
    {
        return uri == null ? null : uri.getAuthority();
    }

    public static String getFirstPathSegment(Uri uri)
    {
        if (uri != null)
        {
            List<String> paths = uri.getPathSegments();
            if (paths.size() > 0)
            {
                return paths.get(0);
            }
        }

        return null;
    }
}
