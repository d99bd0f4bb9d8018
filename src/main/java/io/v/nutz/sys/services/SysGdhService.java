/*
 * Service contract for Sys_gdh records, using only BaseService's inherited operations.
 */
package io.v.nutz.sys.services;

import cn.wizzer.framework.base.service.BaseService;

import io.v.nutz.sys.models.Sys_gdh;

public interface SysGdhService extends BaseService<Sys_gdh> {
}
