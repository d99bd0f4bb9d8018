/*
 * Maps a client sort direction to SQL asc or desc; null or unrecognized input gives desc.
 */
package io.v.nutz.base.utils;

public class PageUtil {

    /**
     * 客户端的排序方向(ascending/descending/asc/desc)转为 SQL 的 asc/desc
     */
    public static String getOrder(String order) {
        return "ascending".equalsIgnoreCase(order) || "asc".equalsIgnoreCase(order) ? "asc" : "desc";
    }
}
