package com.CymeLin;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
