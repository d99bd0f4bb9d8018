/*
 * Service contract for users that can also drop cached Shiro authorization, either for all users
 * or for one.
 */
package io.v.nutz.sys.services;

import cn.wizzer.framework.base.service.BaseService;

import io.v.nutz.sys.models.Sys_user;

public interface SysUserService extends BaseService<Sys_user> {

    /**
     * 清除所有用户的角色、权限缓存
     */
    void clearCache();

    /**
     * 清除一个用户的角色、权限缓存
     */
    void deleteCache(String userId);
}
