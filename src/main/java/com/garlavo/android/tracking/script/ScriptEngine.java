/*
 * Runs tracking scripts with the Rhino engine. One engine holds a Rhino context entered on the
 * constructing thread, a standard top-level scope and a CommonJS require function; loadScript
 * requires a module by path and wraps its exports in a ScriptTracker. Module sources come from the
 * nested ScriptLoader, which checks its map of registered inline sources first and then the app's
 * assets, using ".js" names without a leading slash. Each source it returns carries a private
 * Sentinel as validator. When the caching provider asks again with that validator, it gets
 * NOT_MODIFIED and keeps its cached copy. create always replaces the shared instance, while
 * getInstance builds one only when none exists.
 */
package com.garlavo.android.tracking.script;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.commonjs.module.Require;
import org.mozilla.javascript.commonjs.module.RequireBuilder;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class ScriptEngine
{
    /**
     * Holds the last engine built by create; both static accessors synchronize on the class while
     * touching it.
     */
    private static ScriptEngine instance;

    private boolean ready;
    private final org.mozilla.javascript.Context context;
    private final ScriptableObject scope;
    private final ScriptLoader loader;
    private final Require evaluator;

    /**
     * Replaces the shared reference, so callers still holding an earlier engine keep using it
     * while getInstance returns the new one.
     */
    public static synchronized ScriptEngine create(Context context)
    {
        instance = new ScriptEngine(new ScriptLoader(context));
        return instance;
    }

    public static synchronized ScriptEngine getInstance(Context context)
    {
        if (instance == null)
        {
            create(context);
        }
        return instance;
    }

    private ScriptEngine(ScriptLoader loader)
    {
        // Context.enter binds the Rhino context to the calling thread. Optimization level -1 runs
        // scripts in the interpreter, since Android cannot load the JVM bytecode Rhino would
        // otherwise generate.
        context = org.mozilla.javascript.Context.enter();
        context.setOptimizationLevel(-1);
        scope = context.initStandardObjects();

        this.loader = loader;

        // The loader handed to the evaluator is the same one that registerScript() registers inline
        // sources into, so those sources are visible to scripts loaded afterwards.
        evaluator = new RequireBuilder()
                .setSandboxed(false)
                .setModuleScriptProvider(new org.mozilla.javascript.commonjs.module.provider.SoftCachingModuleScriptProvider(loader))
                .createRequire(context, scope);
    }

    public boolean isReady()
    {
        return ready;
    }

    public org.mozilla.javascript.Context getContext()
    {
        return context;
    }

    /**
     * The path is the single argument to the evaluator. Engine errors of type RhinoException are rethrown as
     * the unchecked ScriptException.
     */
    public ScriptTracker loadScript(String path)
    {
        try
        {
            // require(path) evaluates the module through the caching provider and returns its
            // exports object. ScriptTracker's constructor then throws ScriptException if track or
            // trackMedia is not a function.
            return new ScriptTracker(this, evaluator.call(context, scope, null, new Object[] {path}));
        }
        catch (RhinoException e)
        {
            throw new ScriptException(e);
        }
    }

    // Registers an inline source for the given module path, or removes it when the source is empty
    public void registerScript(String moduleIdentifier, String moduleSource)
    {
        loader.registerScript(moduleIdentifier, moduleSource);
    }

    public static class ScriptLoader implements org.mozilla.javascript.commonjs.module.provider.ModuleSourceProvider
    {
        private final AssetManager assets;
        /**
         * Inline sources keyed by normalized name such as "lib/util.js", the same form openScript
         * looks up.
         */
        private final Map<String, String> scripts = new HashMap<>();

        public ScriptLoader(AssetManager manager)
        {
            assets = manager;
        }

        public ScriptLoader(Context context)
        {
            this(context.getApplicationContext().getAssets());
        }

        /**
         * A request carrying the Sentinel returns NOT_MODIFIED without opening anything. Otherwise ".js" is
         * appended when missing, so "tracker" opens "tracker.js".
         */
        @Override
        public org.mozilla.javascript.commonjs.module.provider.ModuleSource loadSource(String moduleIdentifier,
                                                  Scriptable paths,
                                                  Object validator)
                throws IOException, URISyntaxException
        {
            // The identifier also serves as the URI, so "lib/util" gets the URI "lib/util.js". An
            // identifier with a character that is illegal in a URI, such as a space, throws
            // URISyntaxException.
            return isRequestAllowed(validator) ? new org.mozilla.javascript.commonjs.module.provider.ModuleSource(
                    openScript(moduleIdentifier.endsWith(".js") ? moduleIdentifier : (moduleIdentifier + ".js")), null,
                    new URI(moduleIdentifier.endsWith(".js") ? moduleIdentifier : (moduleIdentifier + ".js")), null,
                    Sentinel.getInstance())
                    : NOT_MODIFIED;
        }

        @Override
        public org.mozilla.javascript.commonjs.module.provider.ModuleSource loadSource(URI uri, URI baseUri, Object validator)
                throws IOException, URISyntaxException
        {
            if (!isRequestAllowed(validator))
            {
                return NOT_MODIFIED;
            }

            // Only the URI path is used: "/lib/util" becomes "/lib/util.js", and openScript drops
            // the leading slash to look up "lib/util.js".
            String path = uri.getPath();
            if (!path.endsWith(".js"))
            {
                path += ".js";
                uri = new URI(path);
            }
            return new org.mozilla.javascript.commonjs.module.provider.ModuleSource(openScript(path), null,
                    uri,
                    baseUri, Sentinel.getInstance());
        }

        public void registerScript(String moduleIdentifier, String moduleSource)
        {
            if (moduleIdentifier == null)
            {
                return;
            }

            // Normalizes to the key openScript looks up, so " /lib/util " becomes "lib/util.js". A
            // null or blank identifier is ignored.
            String normalizedIdentifier = moduleIdentifier.trim();
            if (normalizedIdentifier.length() == 0)
            {
                return;
            }

            if (normalizedIdentifier.startsWith("/"))
            {
                normalizedIdentifier = normalizedIdentifier.substring(1);
            }

            if (!normalizedIdentifier.endsWith(".js"))
            {
                normalizedIdentifier = normalizedIdentifier + ".js";
            }

            // A null or blank source removes any registered source for the key, so later loads
            // fall back to the asset of that name.
            if (moduleSource != null)
            {
                String normalizedSource = moduleSource.trim();
                if (normalizedSource.length() != 0)
                {
                    scripts.put(normalizedIdentifier, normalizedSource);
                    return;
                }
            }
            scripts.remove(normalizedIdentifier);
        }

        private Reader openScript(String path) throws IOException
        {
            if (path.startsWith("/"))
            {
                path = path.substring(1);
            }

            String script = scripts.get(path);
            // Registered sources win over assets of the same name, and a missing asset makes
            // AssetManager.open throw IOException. InputStreamReader uses the platform default
            // charset, which is UTF-8 on Android.
            return script != null ? new StringReader(script) : new InputStreamReader(assets.open(path));
        }

        private static boolean isRequestAllowed(Object validator)
        {
            // Any validator other than the Sentinel allows reading, including null on a first
            // load.
            return !(validator instanceof Sentinel);
        }

        /**
         * Private marker type; only its single instance is handed out, and isRequestAllowed
         * recognizes it with an instanceof check.
         */
        private static class Sentinel
        {
            private static final Sentinel INSTANCE = new Sentinel();

            static Sentinel getInstance()
            {
                return INSTANCE;
            }
        }
    }
}
