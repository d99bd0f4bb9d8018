/*
 * User service that forwards cache control to ShiroRealm: clearCache passes null to empty the
 * whole authorization cache, and deleteCache drops the entry for one user id.
 */
package io.v.nutz.sys.services.impl;

import cn.wizzer.framework.base.service.BaseServiceImpl;

import io.v.nutz.sys.models.Sys_user;
import io.v.nutz.sys.services.SysUserService;
import io.v.nutz.web.commons.shiro.ShiroRealm;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = {"refer:dao"})
public class SysUserServiceImpl extends BaseServiceImpl<Sys_user> implements SysUserService {

    @Inject
    private ShiroRealm shiroRealm;

    public SysUserServiceImpl(Dao dao) {
        super(dao);
    }

    public void clearCache() {
        shiroRealm.clearCache(null);
    }

    // A null userId here also clears every user's entry.
    public void deleteCache(String userId) {
        shiroRealm.clearCache(userId);
    }
}
