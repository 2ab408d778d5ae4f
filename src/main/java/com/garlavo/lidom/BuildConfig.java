package com.garlavo.lidom;

public final class BuildConfig {
}
