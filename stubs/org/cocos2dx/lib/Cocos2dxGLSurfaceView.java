/*
 * Stand-in for the Cocos2d-x engine's GL view (no renderer is rebuilt here): its queue runs what
 * is queued, in order, after the caller returns, on the looper that stands in for the GL thread.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {
    private static Cocos2dxGLSurfaceView sInstance = null;

    private final Handler glQueue = new Handler(Looper.getMainLooper());

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        sInstance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return sInstance;
    }

    public void queueEvent(Runnable runnable) {
        // Posted to the main looper, so it runs on the UI thread; the engine's GLSurfaceView runs
        // queued work on its own render thread.
        glQueue.post(runnable);
    }
}
