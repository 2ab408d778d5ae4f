package com.garlavo.app.core.application.manager;

import com.garlavo.engine.application.EngineModule;

/**
 * Module registered under "lib.manager.media" for the player's settings.
 */
public class MediaManager extends EngineModule {
}
