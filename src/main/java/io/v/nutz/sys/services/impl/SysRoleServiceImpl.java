/*
 * Role service whose clearCache passes null to the realm, which clears the cached roles and
 * permissions of every user, not only of those holding one role.
 */
package io.v.nutz.sys.services.impl;

import cn.wizzer.framework.base.service.BaseServiceImpl;

import io.v.nutz.sys.models.Sys_role;
import io.v.nutz.sys.services.SysRoleService;
import io.v.nutz.web.commons.shiro.ShiroRealm;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = {"refer:dao"})
public class SysRoleServiceImpl extends BaseServiceImpl<Sys_role> implements SysRoleService {

    @Inject
    private ShiroRealm shiroRealm;

    public SysRoleServiceImpl(Dao dao) {
        super(dao);
    }

    public void clearCache() {
        shiroRealm.clearCache(null);
    }
}
