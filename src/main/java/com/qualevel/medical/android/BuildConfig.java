package com.qualevel.medical.android;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
