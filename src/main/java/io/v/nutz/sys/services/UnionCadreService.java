/*
 * Service contract for union cadre requests that adds paged listing of a caller-built Sql driven
 * by a PageForm.
 */
package io.v.nutz.sys.services;

import cn.wizzer.framework.base.service.BaseService;
import cn.wizzer.framework.page.Pagination;

import io.v.nutz.modules.models.PageForm;
import io.v.nutz.sys.models.UnionCadre;

import org.nutz.dao.sql.Sql;

public interface UnionCadreService extends BaseService<UnionCadre> {

    Pagination list(PageForm pageForm, Sql sql);
}
