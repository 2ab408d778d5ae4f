package com.garlavo.android.tracking.script;

import java.util.Map;
import java.util.TreeMap;

import org.mozilla.javascript.aa;
import org.mozilla.javascript.bl;
import org.mozilla.javascript.ce;
import org.mozilla.javascript.co;
import org.mozilla.javascript.cp;

public class ScriptTracker
{
    private final ScriptEngine owner;
    private final ce scriptObject;
    private final ce settings;
    private final aa trackFunction;
    private final aa trackMediaFunction;

    /**
     * The script result must provide track and trackMedia functions, or construction fails.
     * settings is optional, but if present it must be an object.
     */
    ScriptTracker(ScriptEngine owner, Object scriptResult)
    {
        this.owner = owner;

        if (!(scriptResult instanceof ce))
        {
            throw new ScriptException("Raw object should be an instance of Scriptable.");
        }

        scriptObject = ((ce)scriptResult);

        Object settingsObject = scriptObject.a_("settings", scriptObject);
        if (settingsObject == null)
        {
            settings = null;
        }
        else
        {
            if (!(settingsObject instanceof ce))
            {
                throw new ScriptException("settings should be an instance of Scriptable.");
            }

            settings = (ce)settingsObject;
        }

        Object trackObject = scriptObject.a_("track", scriptObject);
        if (trackObject == null)
        {
            throw new ScriptException("No track function.");
        }

        if (!(trackObject instanceof aa))
        {
            throw new ScriptException("track should be a native function.");
        }

        trackFunction = (aa)trackObject;

        Object trackMediaObject = scriptObject.a_("trackMedia", scriptObject);
        if (trackMediaObject == null)
        {
            throw new ScriptException("No trackMedia function.");
        }
        if (!(trackMediaObject instanceof aa))
        {
            throw new ScriptException("trackMedia should be a native function.");
        }
        trackMediaFunction = (aa)trackMediaObject;
    }

    /**
     * Gives null when there is no settings object, or when the value is missing or of type co or
     * cp.
     */
    public String getSetting(String key)
    {
        if (settings == null)
        {
            return null;
        }

        Object value = settings.a_(key, settings);
        return value == null || value instanceof co || value instanceof cp ? null : toStringValue(value);
    }

    public Map<String, String> track(Map<String, ?> eventData)
    {
        return invokeTracker(trackFunction, eventData);
    }


    public Map<String, String> trackMedia(Map<String, ?> eventData)
    {
        return invokeTracker(trackMediaFunction, eventData);
    }

    /**
     * Returns null on any exception (its stack trace is printed) and also when the script returns
     * no object or an empty one.
     */
    private Map<String, String> invokeTracker(aa function, Map<String, ?> eventData)
    {
        Map<String, String> result = null;

        try
        {
            result = toStringMap(
                    function.a(
                            owner.getContext(),
                            scriptObject,
                            scriptObject, new Object[] {toNativeObject(eventData)}));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (owner.isReady())
            {
            }
        }

        return result;
    }

    /**
     * A null or empty map still yields an empty object, so the function always gets an argument.
     */
    private static bl toNativeObject(Map<String, ?> map)
    {
        bl nativeObject = new bl();

        if (map == null || map.isEmpty())
        {
            return nativeObject;
        }

        for (Map.Entry<String, ?> entry : map.entrySet())
        {
            nativeObject.a(entry.getKey(), nativeObject, entry.getValue());
        }
        return nativeObject;
    }

    /**
     * Keys come out sorted because a TreeMap is used. Entries with null values are dropped.
     */
    private static Map<String, String> toStringMap(Object raw)
    {
        if (!(raw instanceof bl))
        {
            return null;
        }

        bl nativeObject = (bl)raw;

        if (nativeObject.size() == 0)
        {
            return null;
        }

        Map<String, String> result = new TreeMap<>();

        for (Map.Entry<Object, Object> entry : nativeObject.entrySet())
        {
            Object value = entry.getValue();
            if (value == null)
            {
                continue;
            }

            result.put(entry.getKey().toString(), toStringValue(value));
        }
        return result;
    }

    /**
     * Whole doubles print without a fraction, so 3.0 becomes "3" while 2.5 stays "2.5". Values
     * outside the long range fail the equality check and keep the Double form, e.g. "1.0E20".
     */
    private static String toStringValue(Object object)
    {
        if (object instanceof Double)
        {
            Double number = (Double)object;
            long longValue = number.longValue();
            if (longValue == number)
            {
                return String.valueOf(longValue);
            }
        }
        return object.toString();
    }
}
