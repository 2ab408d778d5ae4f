package com.garlavo.iap.core;

public final class BuildConfig {
}
