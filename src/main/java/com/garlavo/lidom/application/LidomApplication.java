/*
 * Sets up process-wide services at startup and registers the feature modules that the managers
 * later look up by key. attachBaseContext adds MultiDex. onCreate wires crash reporting, tracking,
 * the default font and a string resolver. registerModules binds each manager instance to the
 * string key that its getInstance method reads back from ModuleRegistry.
 */
package com.garlavo.lidom.application;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.lidom.drsports.R;
import com.garlavo.android.tracking.core.TrackingManager;
import com.garlavo.app.core.application.CoreApplication;
import com.garlavo.common.StringResolverRegistry;
import com.garlavo.engine.application.config.AppConfig;
import com.garlavo.lidom.application.managers.GameScheduleManager;
import com.garlavo.lidom.application.managers.HomeManager;
import com.garlavo.lidom.application.managers.IapManager;
import com.garlavo.lidom.application.managers.ImageManager;
import com.garlavo.lidom.application.managers.SkuManager;
import com.garlavo.lidom.application.managers.TrackingAppInitializer;

import io.fabric.sdk.android.Fabric;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class LidomApplication extends CoreApplication {

	@Override protected void attachBaseContext(Context base)
	{
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	@Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());


        // TrackingManager has to be initialized before the next line calls getInstance on it.
        TrackingManager.initialize(this);

        registerActivityLifecycleCallbacks(TrackingManager.getInstance().getActivityLifecycleCallbacks());


        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.m_reg))
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

		StringResolverRegistry.getInstance().setStringResolver(new StringResolverRegistry.StringResolver() {
			@Override
			public String resolve(String str) {
				// A string containing the marker anywhere has every occurrence of it removed, and
				// the rest is looked up as a message key. For example, "@nlkey/nl.ui.alert" is
				// resolved through MessageLookup with "nl.ui.alert". Strings without the marker
				// are returned unchanged.
				return (str.contains("@nlkey/") ? AppConfig.Localization.MessageLookup.getString(str.replace("@nlkey/", "")) : str);
			}
		});

    }


    @Override
    protected void registerModules() {
        super.registerModules();
        // Each key here must equal the one the matching manager's getInstance passes to
        // ModuleRegistry.get, or that lookup will not return this instance.
        registerModule("lib.manager.image", new ImageManager());
        registerModule("lib.manager.tracking", new TrackingAppInitializer());
		registerModule("lib.manager.home", new HomeManager());
		registerModule("app.manager.iab", new IapManager());
		registerModule("app.manager.package", new SkuManager());
		registerModule("app.manager.schedule", new GameScheduleManager());
    }
}
