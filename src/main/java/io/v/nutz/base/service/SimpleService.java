/*
 * Generic base service that pages the results of a caller-built Sql, taking the page number and
 * size from a PageForm.
 */
package io.v.nutz.base.service;

import cn.wizzer.framework.base.service.BaseServiceImpl;
import cn.wizzer.framework.page.Pagination;

import io.v.nutz.modules.models.PageForm;

import org.nutz.dao.Dao;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.IocBean;

/**
 * 按 SQL 查询的通用服务; 也以 baseService 之名注册 (ioc/beans.js)
 */
@IocBean(args = {"refer:dao"})
public class SimpleService<T> extends BaseServiceImpl<T> {

    public SimpleService(Dao dao) {
        super(dao);
    }

    /**
     * 按表单的页码、页大小查询一页记录
     */
    public Pagination list(PageForm pageForm, Sql sql) {
        // The form's sort fields are not applied here, so any ordering must already be in the Sql.
        return listPage(pageForm.getPageNumber(), pageForm.getPageSize(), sql);
    }
}
