package com.dm.snake.actvity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
