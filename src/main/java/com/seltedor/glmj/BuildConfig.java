package com.seltedor.glmj;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
