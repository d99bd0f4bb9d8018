/*
 * Service contract for Sys_gx records, using only BaseService's inherited operations.
 */
package io.v.nutz.sys.services;

import cn.wizzer.framework.base.service.BaseService;

import io.v.nutz.sys.models.Sys_gx;

public interface SysGxService extends BaseService<Sys_gx> {
}
