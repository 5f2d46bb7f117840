package com.ralmetor.jwxtapp;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
