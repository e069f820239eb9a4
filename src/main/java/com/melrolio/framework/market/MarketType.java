/*
 * Maps store names to integer market ids and back; AppActivity uses name to send the active market
 * to native code.
 */
package com.melrolio.framework.market;

public class MarketType {
    public static final int GooglePlay = 1001;
    public static final int Amazon = 1002;
    public static final int Huawei = 1037;
    public static final int Aligames = 1038;
    public static final int P360 = 1039;
    public static final int Wechat = 5;
    public static final int Alipay = 1040;
    /**
     * Matching ignores case, and any unlisted name falls back to GooglePlay, so "AMAZON" gives
     * 1002 and "other" gives 1001; a null name throws NullPointerException.
     */
    public static int parse(String name){
        int type = GooglePlay;
        if(name.equalsIgnoreCase("googleplay")) {
            type = GooglePlay;
        } else if(name.equalsIgnoreCase("amazon")) {
            type = Amazon;
        } else if(name.equalsIgnoreCase("huawei")) {
            type = Huawei;
        } else if(name.equalsIgnoreCase("aligames")) {
            type = Aligames;
        } else if(name.equalsIgnoreCase("p360")) {
            type = P360;
        }  else if(name.equalsIgnoreCase("wechat")) {
            type = Wechat;
        } else if(name.equalsIgnoreCase("alipay")) {
            type = Alipay;
        }
        return type;
    }

    /**
     * Returns fixed capitalization, so name(parse("amazon")) is "Amazon"; any id not listed gives
     * an empty string.
     */
    public static String name(int type){
        String name = "";
        if(type == GooglePlay){
            name = "GooglePlay";
        } else if(type == Amazon){
            name = "Amazon";
        } else if(type == Huawei){
            name = "Huawei";
        } else if(type == Aligames){
            name = "Aligames";
        } else if(type == P360){
            name = "P360";
        } else if(type == Wechat) {
            name = "Wechat";
        } else if(type == Alipay) {
            name = "Alipay";
        }
        return name;
    }
}
