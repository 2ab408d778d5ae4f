/*
 * Wraps the exports object of a loaded tracking module and calls its track and trackMedia
 * functions. The constructor checks the exports once and throws ScriptException unless both
 * functions are present and settings, if any, is an object. Each call turns the Java event map
 * into a JavaScript object and invokes the function with the module object as this, using the
 * owning engine's context. The returned object becomes a key-sorted map of strings. Failures
 * during a call are printed and give null instead of throwing.
 */
package com.garlavo.android.tracking.script;

import java.util.Map;
import java.util.TreeMap;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.UniqueTag;

public class ScriptTracker
{
    private final ScriptEngine owner;
    private final Scriptable scriptObject;
    private final Scriptable settings;
    private final Function trackFunction;
    private final Function trackMediaFunction;

    ScriptTracker(ScriptEngine owner, Object scriptResult)
    {
        this.owner = owner;

        if (!(scriptResult instanceof Scriptable))
        {
            throw new ScriptException("Raw object should be an instance of Scriptable.");
        }

        scriptObject = ((Scriptable)scriptResult);

        Object settingsObject = scriptObject.get("settings", scriptObject);
        // A missing settings property is allowed, and getSetting then returns null for every key.
        if (settingsObject == null || settingsObject == Scriptable.NOT_FOUND)
        {
            settings = null;
        }
        else
        {
            if (!(settingsObject instanceof Scriptable))
            {
                throw new ScriptException("settings should be an instance of Scriptable.");
            }

            settings = (Scriptable)settingsObject;
        }

        // Scriptable.get returns NOT_FOUND rather than null for an absent property, so a module
        // without track is rejected by the type check below.
        Object trackObject = scriptObject.get("track", scriptObject);
        if (trackObject == null)
        {
            throw new ScriptException("No track function.");
        }

        if (!(trackObject instanceof Function))
        {
            throw new ScriptException("track should be a native function.");
        }

        trackFunction = (Function)trackObject;

        Object trackMediaObject = scriptObject.get("trackMedia", scriptObject);
        if (trackMediaObject == null)
        {
            throw new ScriptException("No trackMedia function.");
        }
        if (!(trackMediaObject instanceof Function))
        {
            throw new ScriptException("trackMedia should be a native function.");
        }
        trackMediaFunction = (Function)trackMediaObject;
    }

    /**
     * Gives null when there is no settings object, or when the value is missing or of type Undefined or
     * UniqueTag.
     */
    public String getSetting(String key)
    {
        if (settings == null)
        {
            return null;
        }

        Object value = settings.get(key, settings);
        return value == null || value instanceof Undefined || value instanceof UniqueTag ? null : toStringValue(value);
    }

    public Map<String, String> track(Map<String, ?> eventData)
    {
        return invokeTracker(trackFunction, eventData);
    }


    public Map<String, String> trackMedia(Map<String, ?> eventData)
    {
        return invokeTracker(trackMediaFunction, eventData);
    }

    private Map<String, String> invokeTracker(Function function, Map<String, ?> eventData)
    {
        // Errors from the script or the conversion are printed and give null, the same result as a
        // script that returns a non-object or an empty object.
        Map<String, String> result = null;

        try
        {
            result = toStringMap(
                    function.call(
                            owner.getContext(),
                            scriptObject,
                            scriptObject, new Object[] {toNativeObject(eventData)}));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }

    private static NativeObject toNativeObject(Map<String, ?> map)
    {
        NativeObject nativeObject = new NativeObject();

        if (map == null || map.isEmpty())
        {
            return nativeObject;
        }

        for (Map.Entry<String, ?> entry : map.entrySet())
        {
            // Values are stored as given, without conversion to JavaScript types.
            nativeObject.put(entry.getKey(), nativeObject, entry.getValue());
        }
        return nativeObject;
    }

    private static Map<String, String> toStringMap(Object raw)
    {
        if (!(raw instanceof NativeObject))
        {
            return null;
        }

        NativeObject nativeObject = (NativeObject)raw;

        // An empty object gives null rather than an empty map.
        if (nativeObject.size() == 0)
        {
            return null;
        }

        // TreeMap orders the keys, so {b: 2, a: "x"} becomes {a=x, b=2}; entries with null values
        // are dropped.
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

    private static String toStringValue(Object object)
    {
        if (object instanceof Double)
        {
            Double number = (Double)object;
            // JavaScript numbers arrive as Double, and whole values lose the fraction, so 3.0
            // gives "3" while 2.5 stays "2.5". Values out of long range fail the comparison
            // because longValue saturates: 1e20 gives "1.0E20", and NaN gives "NaN".
            long longValue = number.longValue();
            if (longValue == number)
            {
                return String.valueOf(longValue);
            }
        }
        return object.toString();
    }
}
