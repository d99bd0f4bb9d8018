/*
 * Reads the current Shiro principal's id, returning an empty string when nobody is logged in.
 */
package io.v.nutz.base.utils;

import io.v.nutz.web.commons.utils.ShiroUtil;

import org.nutz.lang.Strings;

public class StringUtil {

    /**
     * 当前登录用户的 id
     */
    public static String getPlatformUid() {
        return Strings.sNull(ShiroUtil.getPrincipalProperty("id"));
    }
}
