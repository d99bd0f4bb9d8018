/*
 * Sys_gdh service registered in the container, which passes the dao bean to the constructor; all
 * behavior comes from BaseServiceImpl.
 */
package io.v.nutz.sys.services.impl;

import cn.wizzer.framework.base.service.BaseServiceImpl;

import io.v.nutz.sys.models.Sys_gdh;
import io.v.nutz.sys.services.SysGdhService;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = {"refer:dao"})
public class SysGdhServiceImpl extends BaseServiceImpl<Sys_gdh> implements SysGdhService {
    public SysGdhServiceImpl(Dao dao) {
        super(dao);
    }
}
