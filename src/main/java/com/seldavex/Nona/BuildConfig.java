package com.seldavex.Nona;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
