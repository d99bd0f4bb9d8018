/*
 * Paging and sort parameters bound from a request.
 */
package io.v.nutz.modules.models;

import org.nutz.lang.Strings;

/**
 * 分页表单: 页码、页大小、排序字段及方向
 */
public class PageForm {

    private Integer pageNumber;
    /**
     * pageSize is a primitive, so an absent value reads as 0, while pageNumber can be null.
     */
    private int pageSize;
    private String pageOrderName;
    private String pageOrderBy;

    public Integer getPageNumber() {
        return pageNumber;
    }

    public int getPageSize() {
        return pageSize;
    }

    public String getPageOrderName() {
        return pageOrderName;
    }

    public String getPageOrderBy() {
        return pageOrderBy;
    }

    /**
     * 客户端未指定排序时按此字段倒序
     */
    public void defaultSortDesc(String name) {
        // This applies only when no sort field was sent, and it then also replaces any direction
        // that was sent.
        if (Strings.isBlank(pageOrderName)) {
            pageOrderName = name;
            pageOrderBy = "desc";
        }
    }
}
