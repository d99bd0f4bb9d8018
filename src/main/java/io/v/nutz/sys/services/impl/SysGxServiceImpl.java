/*
 * Sys_gx service registered in the container, which passes the dao bean to the constructor; all
 * behavior comes from BaseServiceImpl.
 */
package io.v.nutz.sys.services.impl;

import cn.wizzer.framework.base.service.BaseServiceImpl;

import io.v.nutz.sys.models.Sys_gx;
import io.v.nutz.sys.services.SysGxService;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = {"refer:dao"})
public class SysGxServiceImpl extends BaseServiceImpl<Sys_gx> implements SysGxService {
    public SysGxServiceImpl(Dao dao) {
        super(dao);
    }
}
