package com.garlavo.iap.google;

public final class BuildConfig {
}
