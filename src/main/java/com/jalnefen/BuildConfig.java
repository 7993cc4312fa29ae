package com.jalnefen;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
