/*
 * Sys_user_role service registered in the container, which passes the dao bean to the constructor;
 * all behavior comes from BaseServiceImpl.
 */
package io.v.nutz.sys.services.impl;

import cn.wizzer.framework.base.service.BaseServiceImpl;

import io.v.nutz.sys.models.Sys_user_role;
import io.v.nutz.sys.services.SysUserRoleService;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = {"refer:dao"})
public class SysUserRoleServiceImpl extends BaseServiceImpl<Sys_user_role> implements SysUserRoleService {
    public SysUserRoleServiceImpl(Dao dao) {
        super(dao);
    }
}
