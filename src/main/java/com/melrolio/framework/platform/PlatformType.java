/*
 * Maps platform names to fixed integer codes and decides from boolean resources whether each
 * platform is switched on. MarketUtil.platform() passes the platform string resource through
 * parse, and typeEnabled takes such a code together with a Context and reads the matching enable_
 * flag.
 */
package com.melrolio.framework.platform;

import android.content.Context;

public class PlatformType {
    public static final int Facebook = 112;
    public static final int Twitter = 35;
    public static final int WeChat = 5;
    public static final int QQ = 6;
    public static final int UC = 13;
    /**
     * Shares code 13 with UC, so parse returns the same value for both names, and typeEnabled
     * treats a UC code as this one and reads enable_aligames.
     */
    public static final int Aligames = 13;
    public static final int Xiaomi = 16;
    public static final int P360 = 18;
    public static final int HUAWEI = 36;
    public static final int SMS = 99999;

    /**
     * Compares case-insensitively, so "wechat" gives 5; any unlisted name gives 0, and a null
     * string throws NullPointerException.
     */
    public static int parse(String str) {
        int platform = 0;
        if (str.equalsIgnoreCase("WeChat"))
            platform = PlatformType.WeChat;
        else if (str.equalsIgnoreCase("QQ"))
            platform = PlatformType.QQ;
        else if (str.equalsIgnoreCase("UC"))
            platform = PlatformType.UC;
        else if (str.equalsIgnoreCase("Aligames"))
            platform = PlatformType.Aligames;
        else if (str.equalsIgnoreCase("Xiaomi"))
            platform = PlatformType.Xiaomi;
        else if (str.equalsIgnoreCase("P360"))
            platform = PlatformType.P360;
        else if (str.equalsIgnoreCase("Twitter"))
            platform = PlatformType.Twitter;
        else if (str.equalsIgnoreCase("HUAWEI"))
            platform = PlatformType.HUAWEI;
        else if (str.equalsIgnoreCase("Facebook"))
            platform = PlatformType.Facebook;
        else if(str.equalsIgnoreCase("SMS"))
        	platform = PlatformType.SMS;

        return platform;
    }

    /**
     * These four codes are controlled together by the single enable_stock3party flag.
     */
    private final static boolean isStock3Party(int type) {
        return type == Facebook || type == Twitter || type == WeChat || type == QQ;
    }

    /**
     * A missing flag resource makes getBoolean throw, and the catch turns that, like any other
     * exception, into false; SMS needs no resource and is always enabled, and unlisted codes such
     * as 0 are disabled.
     */
    public final static boolean typeEnabled(int type, Context context) {
        try {
            if (isStock3Party(type)) {
                int id = context.getResources().getIdentifier("enable_stock3party", "bool", context.getPackageName());
                return context.getResources().getBoolean(id);
            } else if(type == SMS){
        		return true;	
            } else if (type == HUAWEI) {
                int id = context.getResources().getIdentifier("enable_huawei", "bool", context.getPackageName());
                return context.getResources().getBoolean(id);
            } else if (type == Aligames) {
                int id = context.getResources().getIdentifier("enable_aligames", "bool", context.getPackageName());
                return context.getResources().getBoolean(id);
            } else if (type == Xiaomi) {
                int id = context.getResources().getIdentifier("enable_xiaomi", "bool", context.getPackageName());
                return context.getResources().getBoolean(id);
			} else if (type == P360) {
                int id = context.getResources().getIdentifier("enable_360", "bool", context.getPackageName());
                return context.getResources().getBoolean(id);
            }
        } catch (Exception e) {

        }
        return false;
    }

}
