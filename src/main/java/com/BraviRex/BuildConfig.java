package com.BraviRex;

public final class BuildConfig {
    public final static boolean DEBUG=false;
}
