/*
 * Manages one shared close button drawn over the web views in the activity layout, and tracks up
 * to ten web views by a numeric target id. createCloseButton pairs a target with the topmost
 * WebView present at that moment and adds the button on first use. showCloseButton shows the
 * button, or removes it once no target remains. A click frees the topmost view's slot and reports
 * its target to native code on the GL thread. Every public entry point runs its work on the UI
 * thread.
 */
package com.melrolio.framework.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.melrolio.framework.core.AppActivity;

public class WebviewUtil {
    public AppActivity appActivity = null;
    public static WebviewUtil webviewUtil = null;
    private Button closeButton = null;
    /**
     * Parallel to webviews: slot i pairs targetid[i] with webviews[i]. A target of 0 marks a free
     * slot, so targets must be non-zero, and at most ten are tracked.
     */
    private int []targetid = new int[10];
    private WebView[] webviews = new WebView[10];
    private final String TAG = "WebviewUtil";

    public static native void nativeCloseWebview(final int targetNo);
    
    //初始化网页组件的父控件，即最最上层控件的引用
    public void onCreate(AppActivity app) {
        appActivity = app;
        webviewUtil = this;
        for(int i = 0; i < 10; i++) {
            targetid[i] = 0;
            webviews[i] = null;
        }
    }
    //取webview树的最后一个为当前显示的网页，这个控件上放着一个关闭按钮
    private WebView findLastWebview() {
        // Null when the layout holds no WebView.
        WebView ret = null;
        int cnt = appActivity.getLayout().getChildCount();
        for(int i = cnt - 1; i >= 0; i--) {
            View view = appActivity.getLayout().getChildAt(i);
            if (view instanceof WebView) {
                ret = (WebView)view;
                break;
            }
        }
        return ret;
    }
    //根据webview返回其target id，一般是当前显示的页面的
    private int findTargetByWebview(WebView web) {
        // Compares by identity and returns 0 when web is null or not tracked.
        int ret = 0;
        for(int i = 0; i < 10; i++) {
            if (webviews[i] == web) {
                ret = targetid[i];
                break;
            }
        }
        return ret;
    }
    //确定这个关闭按钮在屏幕右上角的位置
    private Rect getButtonRect(int resId) {
        BitmapFactory.Options dimensions = new BitmapFactory.Options();
        // inJustDecodeBounds fills only outWidth and outHeight; no bitmap is allocated.
        dimensions.inJustDecodeBounds = true;
        dimensions.inSampleSize = 1;
        BitmapFactory.decodeResource(appActivity.getResources(), resId, dimensions);
        WindowManager wm = (WindowManager)AppActivity.getContext().getSystemService(Context.WINDOW_SERVICE);
        
        Point point=new Point();
        wm.getDefaultDisplay().getSize(point);
        int screenWidth = point.x;
        int screenHeight = point.y;
        
        int width, height;
        width = (int)(point.x*0.08);
        // Width is 8% of the screen width and the height keeps the image's aspect ratio. Example:
        // a 1080-wide screen and a 100x120 image give width 86 and height 103, so left is 986,
        // right 1072, top 5 and bottom 108.
        height = (width*dimensions.outHeight)/dimensions.outWidth;
        Rect rect = new Rect(0, 0, 0, 0);
        rect.left = screenWidth - width - 8;
        rect.right = rect.left + width;
        
        rect.top = 5;
        rect.bottom = rect.top + height;

        return rect;
    }
    //把按钮布置到布局视图中
    private void createButton(final int target) {
        // The WebView must already be in the layout, because whichever one is topmost now is
        // paired with target, even when the button already exists.
        WebView web = findLastWebview();
        // One button serves all targets; later calls only record the new pair.
        if (closeButton == null) {
            closeButton = new Button(appActivity);
            closeButton.setTag(target);

            int resid = appActivity.getResources().getIdentifier("settle_close", "mipmap", appActivity.getPackageName());
            closeButton.setBackgroundResource(resid);
            // Starts hidden until showCloseButton(true) runs.
            closeButton.setVisibility(View.INVISIBLE);
            closeButton.setGravity(Gravity.TOP | Gravity.RIGHT);

            WindowManager wm = (WindowManager)AppActivity.getContext().getSystemService(Context.WINDOW_SERVICE);
            Point point = new Point();
            wm.getDefaultDisplay().getSize(point);
            
            Rect rc = getButtonRect(resid);
            FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,   
                            ViewGroup.LayoutParams.MATCH_PARENT);
            lParams.leftMargin = rc.left;
            lParams.topMargin = rc.top;
            // With MATCH_PARENT size, these four margins shrink the button to exactly rc.
            lParams.rightMargin = point.x - rc.right;
            lParams.bottomMargin = point.y - rc.bottom;
            lParams.gravity = Gravity.TOP | Gravity.RIGHT;

            closeButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Resolved at click time, so the button closes whichever tracked WebView is
                    // topmost then; an untracked view gives target 0.
                    final int t = findTargetByWebview(findLastWebview());
                    // The slot is freed on the UI thread before the native call is posted to the
                    // GL thread.
                    removeTarget(t);
                    Log.d(TAG, "try close webview " + t);

                    appActivity.runOnGLThread(new Runnable(){
                        @Override
                        public void run() {
                            nativeCloseWebview(t);
                        }
                    });
                }
            });
           
            appActivity.getLayout().addView(closeButton, lParams);
        }
        putTarget(target, web);
    }
    //保存新创建的target及其关联的webview的引用
    private void putTarget(int target, WebView web) {
        // Takes the first free slot; when all ten are in use the pair is dropped.
        for(int i = 0; i < 10; i++) {
            if (targetid[i] == 0) {
                targetid[i] = target;
                webviews[i] = web;
                break;
            }
        }
    }
    //去掉停止使用的target及其webview的引用
    private void removeTarget(int target) {
        // Clears only the first slot holding this target, so a target stored twice needs two
        // calls.
        for(int i = 0; i < 10; i++) {
            if (targetid[i] == target) {
                targetid[i] = 0;
                webviews[i] = null;
                break;
            }
        }
    }
    //不显示时，若已没有webview需要处理，就隐藏并销毁关闭按钮；显示时只在还有webview时显示
    private void showButton(boolean show, int target) {
        // Hiding removes and drops the button only once no target remains; while any target is
        // still tracked, this branch changes nothing.
        if (!show) {
            int cnt = targetSize();
            if (cnt == 0 && closeButton != null) {
                closeButton.setVisibility(View.INVISIBLE);
                appActivity.getLayout().removeView(closeButton);
                closeButton = null;
            }
        } else {
            int cnt = targetSize();
            // Shown only while at least one target is tracked and the button exists.
            if (cnt != 0 && closeButton != null) {
                closeButton.setVisibility(View.VISIBLE);
            }
        }
    }
    //统计还没结束的webview的数量
    private int targetSize() {
        int cnt = 0;
        for(int i = 0; i < 10; i++) {
            if(targetid[i] != 0) {
                cnt++;
            }
        }
        return cnt;
    }
    //创建关闭按钮，参数是页面的target id
    public static void createCloseButton(final int target) {
        if (webviewUtil != null) {
            webviewUtil.appActivity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    webviewUtil.createButton(target);
                }
            });
        }
    }
    //显示或隐藏关闭按钮
    public static void showCloseButton(final boolean show, final int target) {
        if (webviewUtil != null) {
            webviewUtil.appActivity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    webviewUtil.showButton(show, target);
                }
            });
        }
    }
    //把停用的webview清理掉
    public static void closeTarget(final int target) {
        // Frees the slot without touching the button; a later showCloseButton(false, ...) removes
        // the button once no target remains.
        if (webviewUtil != null) {
            webviewUtil.appActivity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    webviewUtil.removeTarget(target);
                }
            });
        }
    }
}
