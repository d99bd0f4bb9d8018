package io.v.nutz.web.commons.base;

public class Globals {

    /**
     * 程序对外的地址, 取自设置 app.domain, 空为站内跳转
     */
    public static String AppDomain = "";
}
