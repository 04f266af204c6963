package com.alvonor.FusRoDahButton;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
