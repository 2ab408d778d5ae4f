package com.garlavo.app.core.application.manager;

import com.garlavo.engine.application.EngineModule;

/**
 * Module registered under "lib.manager.locale" for the app's language settings.
 */
public class LocaleManager extends EngineModule {
}
