package com.eldario;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
