/*
 * Service contract for roles that adds a way to drop cached authorization data.
 */
package io.v.nutz.sys.services;

import cn.wizzer.framework.base.service.BaseService;

import io.v.nutz.sys.models.Sys_role;

public interface SysRoleService extends BaseService<Sys_role> {

    /**
     * 清除角色的权限缓存
     */
    void clearCache();
}
