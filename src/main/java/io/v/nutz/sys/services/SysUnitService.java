/*
 * Service contract for Sys_unit records, using only BaseService's inherited operations.
 */
package io.v.nutz.sys.services;

import cn.wizzer.framework.base.service.BaseService;

import io.v.nutz.sys.models.Sys_unit;

public interface SysUnitService extends BaseService<Sys_unit> {
}
