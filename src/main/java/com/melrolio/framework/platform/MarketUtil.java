/*
 * Picks the app's store channel from string resources packaged with the app, loads that channel's
 * payment plugin by class name through reflection, and forwards activity lifecycle events to it.
 * Constructing MarketUtil stores the instance in the static marketUtil, which every static method
 * reads. The constructor must therefore run before market(), platform() or sub_markets();
 * gotoAppStore() does nothing until it has. onCreate stores the plugin in iapPlugin, and
 * onActivityResult, onDestroy and onResume later look up methods on that same object. Each of them
 * calls market() again to choose the class name. Reflection failures are logged and become a null
 * plugin or a false result rather than being thrown.
 */
package com.melrolio.framework.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.melrolio.framework.core.AppActivity;
import com.melrolio.framework.market.MarketType;
import com.melrolio.framework.util.MelrolioLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

/**  平台渠道通用处理逻辑, 各渠道的支付实现通过反射加载对应的 plugin 类 */

public class MarketUtil {
    /**
     * Set by the most recent constructor call; a later MarketUtil replaces the earlier one for all
     * static methods.
     */
    public static MarketUtil marketUtil = null;
    // 运行时的当前渠道的实现类
    private Object iapPlugin = null;
    // 运行时的次渠道的实现类
    private Set<Object> sub_iapPlugin = new HashSet<Object>();

    private AppActivity appActivity = null;

    public MarketUtil(AppActivity activity) {
        appActivity = activity;
        marketUtil = this;
    }

    public static void gotoAppStore() {
        if (marketUtil != null) {
            // Posted to the UI thread, so the call returns before the store page is opened.
            marketUtil.appActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int market = MarketUtil.market();
                    // A market not listed below has no store page, and nothing is started.
                    String url = "";
                    Context context = marketUtil.appActivity.getApplicationContext();
                    // The first branch builds its URL from the running package name; the other
                    // branches use fixed pages, and the last branch serves two market types with
                    // the same page.
                    if (market == MarketType.GooglePlay) {
                        url = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
                    } else if (market == MarketType.Amazon) {
                        url = "http://dl.gamestudio.example/gd_amazon.htm";
                    } else if (market == MarketType.Huawei) {
                        url = "http://appstore.huawei.com/dl/C10805583";
                    } else if (market == MarketType.Aligames) {
                        url = "http://dl.gamestudio.example/gd_aligames.htm";
                    } else if (market == MarketType.P360) {
                        url = "http://dl.gamestudio.example/gd_360.htm";
                    } else if (market == MarketType.Wechat || market == MarketType.Alipay) {
                        url = "http://dl.gamestudio.example/gd_taptap.htm";
                    } else {
                        return;
                    }

                    Intent intent = new Intent("android.intent.action.VIEW");
                    // The intent is started from the application context rather than an activity,
                    // which Android only allows with FLAG_ACTIVITY_NEW_TASK;
                    // FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS keeps the new task out of the recent-apps
                    // list.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    intent.setData(Uri.parse(url));
                    marketUtil.appActivity.getApplicationContext().startActivity(intent);
                }
            });
        }
    }

    /**
     * Maps the string resource named market through MarketType.parse; the resource must exist,
     * because getIdentifier returns 0 when it is absent and getString(0) then throws
     * Resources.NotFoundException.
     */
    public static int market() {
        Context context = marketUtil.appActivity.getApplicationContext();
        int id = context.getResources().getIdentifier("market", "string", context.getPackageName());
        String str = context.getResources().getString(id);
        return MarketType.parse(str);
    }

    /**
     * Returns 0 when no string resource named platform exists, otherwise the PlatformType.parse
     * result, which is itself 0 for an unrecognised name.
     */
    public static int platform() {
        int platform;
        Context context = marketUtil.appActivity.getApplicationContext();
        int id = context.getResources().getIdentifier("platform", "string", context.getPackageName());
        if (id <= 0)
            platform = 0;
        else {
            String str = context.getResources().getString(id);
            platform = PlatformType.parse(str);
        }
        return platform;
    }

    /**
     * Probes sub_market_1 through sub_market_10 and skips absent numbers rather than stopping at
     * the first gap, so sub_market_1 and sub_market_3 alone still yield two entries; names that
     * parse to the same type collapse into one set entry.
     */
    public static Set<Integer> sub_markets() {
        HashSet<Integer> types = new HashSet<Integer>();
        Context context = marketUtil.appActivity.getApplicationContext();
        for (int index = 1; index <= 10; index++) {
            int id = context.getResources().getIdentifier("sub_market_" + index, "string", context.getPackageName());
            if (id != 0) {
                String str = context.getResources().getString(id);
                types.add(MarketType.parse(str));
            }
        }

        return types;
    }

    /**
     * Returns null for an unlisted type, or when the plugin class or the expected constructor or
     * method is missing. Instantiation, access and invocation failures are logged.
     */
    private Object createMarket(Bundle savedInstanceState, int ptype) {
        Object platformPlugin = null;
        try {
            if (ptype == MarketType.GooglePlay) {
                Class<?> cls = Class.forName("com.melrolio.framework.platform.GooglePlayIABPlugin");
                // getDeclaredConstructor matches exact parameter types, so this plugin must
                // declare a constructor taking Activity, while the next branch needs one taking
                // AppActivity.
                Constructor<?> cst = cls.getDeclaredConstructor(Activity.class);
                // platformPlugin is assigned before onCreate is invoked, so if onCreate throws,
                // the InvocationTargetException is logged and the instance is still returned and
                // kept as iapPlugin.
                platformPlugin = cst.newInstance(appActivity);
                Method method = cls.getDeclaredMethod("onCreate", Bundle.class);
                method.invoke(platformPlugin, savedInstanceState);
            } else if (ptype == MarketType.Amazon) {
                Class<?> cls = Class.forName("com.melrolio.framework.platform.AmazonIABPlugin");
                Constructor<?> cst = cls.getDeclaredConstructor(AppActivity.class);
                // This type gets no onCreate call here; the only later hook forwarded to it is
                // onResume.
                platformPlugin = cst.newInstance(appActivity);
            } else if (ptype == MarketType.Huawei) {
                Class<?> cls = Class.forName("com.melrolio.framework.platform.ChannelIABPluginHuawei");
                // The remaining types share one pattern: a no-argument constructor, then onCreate
                // receiving the AppActivity.
                Constructor<?> cst = cls.getDeclaredConstructor();
                platformPlugin = cst.newInstance();
                Method method = cls.getDeclaredMethod("onCreate", AppActivity.class);
                method.invoke(platformPlugin, appActivity);
            } else if (ptype == MarketType.Aligames) {
                Class<?> cls = Class.forName("com.melrolio.framework.platform.ChannelIABPluginAligames");
                Constructor<?> cst = cls.getDeclaredConstructor();
                platformPlugin = cst.newInstance();
                Method method = cls.getDeclaredMethod("onCreate", AppActivity.class);
                method.invoke(platformPlugin, appActivity);
            } else if (ptype == MarketType.P360) {
                Class<?> cls = Class.forName("com.melrolio.framework.platform.ChannelIABPluginP360");
                Constructor<?> cst = cls.getDeclaredConstructor();
                platformPlugin = cst.newInstance();
                Method method = cls.getDeclaredMethod("onCreate", AppActivity.class);
                method.invoke(platformPlugin, appActivity);
            } else if (ptype == MarketType.Wechat) {
                Class<?> cls = Class.forName("com.melrolio.framework.platform.ChannelIABPluginWechat");
                Constructor<?> cst = cls.getDeclaredConstructor();
                platformPlugin = cst.newInstance();
                Method method = cls.getDeclaredMethod("onCreate", AppActivity.class);
                method.invoke(platformPlugin, appActivity);
            } else if (ptype == MarketType.Alipay) {
                Class<?> cls = Class.forName("com.melrolio.framework.platform.ChannelIABPluginAlipay");
                Constructor<?> cst = cls.getDeclaredConstructor();
                platformPlugin = cst.newInstance();
                Method method = cls.getDeclaredMethod("onCreate", AppActivity.class);
                method.invoke(platformPlugin, appActivity);
            } 
        } catch (ClassNotFoundException e) {
            MelrolioLog.d("Class not found " + e);
        } catch (NoSuchMethodException e) {
            MelrolioLog.d("NoSuchMethodException " + e);
        } catch (InstantiationException e) {
            MelrolioLog.d("InstantiationException " + e);
        } catch (IllegalAccessException e) {
            MelrolioLog.d("IllegalAccessException " + e);
        } catch (InvocationTargetException e) {
            MelrolioLog.d("InvocationTargetException " + e);
        }

        return platformPlugin;
    }

    /**
     * Must run after the constructor; until it does, iapPlugin is null and the other lifecycle
     * methods do nothing.
     */
    public void onCreate(Bundle savedInstanceState) {
        int ptype = market();
        iapPlugin = createMarket(savedInstanceState, ptype);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            int ptype = market();
            if (iapPlugin != null) {
                String className = "";

                // The class name must be the exact class iapPlugin was created from, because
                // getDeclaredMethod only finds methods declared on that class, not inherited ones.
                if (ptype == MarketType.GooglePlay) {
                    className = "com.melrolio.framework.platform.GooglePlayIABPlugin";
                } else if (ptype == MarketType.Huawei) {
                    className = "com.melrolio.framework.platform.ChannelIABPluginHuawei";
                } else if (ptype == MarketType.Aligames) {
                    className = "com.melrolio.framework.platform.ChannelIABPluginAligames";
                } else if (ptype == MarketType.P360) {
                    className = "com.melrolio.framework.platform.ChannelIABPluginP360";
                } else if (ptype == MarketType.Wechat) {
                    className = "com.melrolio.framework.platform.ChannelIABPluginWechat";
                }

                // Types with no entry above, such as MarketType.Amazon and MarketType.Alipay,
                // report the result as not handled.
                if (className.length() == 0)
                    return false;

                Class<?> cls = Class.forName(className);
                boolean ret = false;

                // A null Intent selects handleActivityResult2, which takes only the two codes; for
                // example, requestCode 10 with resultCode 0 and no data calls
                // handleActivityResult2(10, 0).
                if (data != null) {
                    Method method = cls.getDeclaredMethod("handleActivityResult", int.class, int.class, Intent.class);
                    if (method != null) {
                        // The Object result is unboxed to boolean; a null return throws
                        // NullPointerException, which is caught below and yields false.
                        ret = (boolean) method.invoke(iapPlugin, requestCode, resultCode, data);
                        if (ret) {
                            MelrolioLog.d("onActivityResult handled by " + className + ": " + requestCode + "," + resultCode + "," + data);
                            return true;
                        }
                    }
                } else {
                    Method method = cls.getDeclaredMethod("handleActivityResult2", int.class, int.class);
                    if (method != null) {
                        ret = (boolean) method.invoke(iapPlugin, requestCode, resultCode);
                        if (ret) {
                            MelrolioLog.d("onActivityResult2 handled by " + className + ": " + requestCode + "," + resultCode);
                            return true;
                        }
                    }
                }
            }
            return false;
        } catch (ClassNotFoundException e) {
            MelrolioLog.d("Class not found " + e);
        } catch (NoSuchMethodException e) {
            MelrolioLog.d("NoSuchMethodException " + e);
        } catch (IllegalAccessException e) {
            MelrolioLog.d("IllegalAccessException " + e);
        } catch (InvocationTargetException e) {
            MelrolioLog.d("InvocationTargetException " + e);
        } catch (NullPointerException e) {
            MelrolioLog.d("NullPointerException " + e);
        }

        return false;
    }

    public void onDestroy() {
        try {
            // Only these five types receive onDestroy; a plugin of any other type gets no destroy
            // call from here.
            int ptype = market();
            if (iapPlugin != null) {
                if (ptype == MarketType.GooglePlay) {
                    Class<?> cls = Class.forName("com.melrolio.framework.platform.GooglePlayIABPlugin");
                    Method method = cls.getDeclaredMethod("onDestroy");
                    method.invoke(iapPlugin);
                } else if (ptype == MarketType.Huawei) {
                    Class<?> cls = Class.forName("com.melrolio.framework.platform.ChannelIABPluginHuawei");
                    Method method = cls.getDeclaredMethod("onDestroy");
                    method.invoke(iapPlugin);
                } else if (ptype == MarketType.Aligames) {
                    Class<?> cls = Class.forName("com.melrolio.framework.platform.ChannelIABPluginAligames");
                    Method method = cls.getDeclaredMethod("onDestroy");
                    method.invoke(iapPlugin);
                } else if (ptype == MarketType.P360) {
                    Class<?> cls = Class.forName("com.melrolio.framework.platform.ChannelIABPluginP360");
                    Method method = cls.getDeclaredMethod("onDestroy");
                    method.invoke(iapPlugin);
                } else if (ptype == MarketType.Wechat) {
                    Class<?> cls = Class.forName("com.melrolio.framework.platform.ChannelIABPluginWechat");
                    Method method = cls.getDeclaredMethod("onDestroy");
                    method.invoke(iapPlugin);
                }
            }

        } catch (ClassNotFoundException e) {
            MelrolioLog.d("Class not found " + e);
        } catch (NoSuchMethodException e) {
            MelrolioLog.d("NoSuchMethodException " + e);
        } catch (IllegalAccessException e) {
            MelrolioLog.d("IllegalAccessException " + e);
        } catch (InvocationTargetException e) {
            MelrolioLog.d("InvocationTargetException " + e);
        }
    }

    /**
     * Only the MarketType.Amazon plugin is forwarded onResume; for every other type this does
     * nothing.
     */
    public void onResume() {
        try {
            int ptype = market();
            if (iapPlugin != null) {
                if (ptype == MarketType.Amazon) {
                    Class<?> cls = Class.forName("com.melrolio.framework.platform.AmazonIABPlugin");
                    Method method = cls.getDeclaredMethod("onResume");
                    method.invoke(iapPlugin);
                }
            }
        } catch (ClassNotFoundException e) {
            MelrolioLog.d("Class not found " + e);
        } catch (NoSuchMethodException e) {
            MelrolioLog.d("NoSuchMethodException " + e);
        } catch (IllegalAccessException e) {
            MelrolioLog.d("IllegalAccessException " + e);
        } catch (InvocationTargetException e) {
            MelrolioLog.d("InvocationTargetException " + e);
        }
    }
}
