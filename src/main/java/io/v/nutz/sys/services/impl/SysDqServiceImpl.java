/*
 * Sys_dq service registered in the container, which passes the dao bean to the constructor; all
 * behavior comes from BaseServiceImpl.
 */
package io.v.nutz.sys.services.impl;

import cn.wizzer.framework.base.service.BaseServiceImpl;

import io.v.nutz.sys.models.Sys_dq;
import io.v.nutz.sys.services.SysDqService;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = {"refer:dao"})
public class SysDqServiceImpl extends BaseServiceImpl<Sys_dq> implements SysDqService {
    public SysDqServiceImpl(Dao dao) {
        super(dao);
    }
}
