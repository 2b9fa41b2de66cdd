package com.belveren.enotes;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
