package org.cocos2dx.Bubble2;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
