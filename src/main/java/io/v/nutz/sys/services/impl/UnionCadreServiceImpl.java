/*
 * Union cadre service whose list comes from SimpleService, which pages a caller-built Sql using
 * the form's page number and size.
 */
package io.v.nutz.sys.services.impl;

import io.v.nutz.base.service.SimpleService;
import io.v.nutz.sys.models.UnionCadre;
import io.v.nutz.sys.services.UnionCadreService;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = {"refer:dao"})
public class UnionCadreServiceImpl extends SimpleService<UnionCadre> implements UnionCadreService {
    public UnionCadreServiceImpl(Dao dao) {
        super(dao);
    }
}
