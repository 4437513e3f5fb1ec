package com.brararen.screen.crack.screencrack;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
