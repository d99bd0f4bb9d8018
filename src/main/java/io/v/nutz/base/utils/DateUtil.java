/*
 * Supplies the current time as a java.util.Date.
 */
package io.v.nutz.base.utils;

import java.util.Date;

public class DateUtil {

    public static Date getDate() {
        return new Date();
    }
}
