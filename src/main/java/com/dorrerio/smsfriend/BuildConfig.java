package com.dorrerio.smsfriend;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
