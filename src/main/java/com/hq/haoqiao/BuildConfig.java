package com.hq.haoqiao;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
