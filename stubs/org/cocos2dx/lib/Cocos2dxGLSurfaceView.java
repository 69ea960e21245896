/*
 * Stand-in for the cocos2d-x engine's Cocos2dxGLSurfaceView: it renders nothing, and its "GL thread"
 * is the main looper, so a queued event runs after the caller returns, as on the engine's GL thread.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

public class Cocos2dxGLSurfaceView extends SurfaceView
{
    private static Cocos2dxGLSurfaceView sInstance;
    private final Handler mGLThread = new Handler(Looper.getMainLooper());

    public Cocos2dxGLSurfaceView(Context context)
    {
        super(context);
        sInstance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance()
    {
        return sInstance;
    }

    public void queueEvent(Runnable runnable)
    {
        mGLThread.post(runnable);
    }
}
