/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity: it only makes the engine's view and hands
 * runnables to its GL thread. No native library is loaded and nothing is rendered.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity
{
    private Cocos2dxGLSurfaceView mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        setContentView(mGLSurfaceView);
    }

    public void runOnGLThread(Runnable runnable)
    {
        mGLSurfaceView.queueEvent(runnable);
    }
}
