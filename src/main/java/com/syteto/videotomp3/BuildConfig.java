package com.syteto.videotomp3;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
