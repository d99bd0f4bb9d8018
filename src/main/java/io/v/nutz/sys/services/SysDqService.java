/*
 * Service contract for Sys_dq records, using only BaseService's inherited operations.
 */
package io.v.nutz.sys.services;

import cn.wizzer.framework.base.service.BaseService;

import io.v.nutz.sys.models.Sys_dq;

public interface SysDqService extends BaseService<Sys_dq> {
}
