/*
 * Hands store purchase outcomes to native code. Each run method captures its three arguments and
 * queues a call to the matching native callback on the Cocos2d-x GL thread through the surface
 * view's queueEvent. Callers on any thread return at once, and the callback runs later on the GL
 * thread.
 */
package com.melrolio.framework.platform;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class ChannelIABPlugin {
    private static final String TAG = "ChannelIABPlugin";

    /**
     * Needs Cocos2dxGLSurfaceView.getInstance() to return a live view, and returns before
     * nativeOnPurchased runs.
     */
    public static void runNativeOnPurchased(final int type, final String strJsonPurchaseInfo, final String strSignature){
        Cocos2dxGLSurfaceView.getInstance().queueEvent (new Runnable(){
            @Override
            public void run(){
                nativeOnPurchased(type, strJsonPurchaseInfo, strSignature);
            }
        });
    }

    public static void runNativeOnFailed(final int type, final String strItemKey, final String strInfo){
        Cocos2dxGLSurfaceView.getInstance().queueEvent (new Runnable(){
            @Override
            public void run(){
                nativeOnFailed(type, strItemKey, strInfo);
            }
        });
    }

    public static void runNativeOnDelayed(final int type, final String strItemKey, final String strInfo){
        Cocos2dxGLSurfaceView.getInstance().queueEvent (new Runnable(){
            @Override
            public void run(){
                nativeOnDelayed(type, strItemKey, strInfo);
            }
        });
    }

    public static void runNativeOnVerified(final int type, final String strItemKey, final String strInfo){
        Cocos2dxGLSurfaceView.getInstance().queueEvent (new Runnable(){
            @Override
            public void run(){
                nativeOnVerified(type, strItemKey, strInfo);
            }
        });
    }

    /**
     * Each native callback gets the captured values, and queued events run in the order they were
     * queued.
     */
    public native static void nativeOnPurchased(int type, String strJsonPurchaseInfo, String strSignature);
    public native static void nativeOnFailed(int type, String strItemKey, String strInfo);
    public native static void nativeOnDelayed(int type, String strItemKey, String strInfo);
    public native static void nativeOnVerified(int type, String strItemKey, String strInfo);
}
