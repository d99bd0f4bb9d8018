/*
 * Service contract for user-role links, using only BaseService's inherited operations.
 */
package io.v.nutz.sys.services;

import cn.wizzer.framework.base.service.BaseService;

import io.v.nutz.sys.models.Sys_user_role;

public interface SysUserRoleService extends BaseService<Sys_user_role> {
}
