package com.cyrorix.waterbubbles.wallpaper;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
