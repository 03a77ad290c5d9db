package com.privilin.cube4s;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
}
