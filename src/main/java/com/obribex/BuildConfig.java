package com.obribex;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("false");
}
