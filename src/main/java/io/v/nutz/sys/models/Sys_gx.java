/*
 * Maps sys_gx, a university record with a generated uuid key and a name, extending BaseModel.
 */
package io.v.nutz.sys.models;

import cn.wizzer.framework.base.model.BaseModel;

import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;

/**
 * 高校
 */
@Table("sys_gx")
public class Sys_gx extends BaseModel {

    @Name
    @Prev(els = @EL("uuid()"))
    private String gxid;
    @Column
    private String gxname;

    public String getGxid() {
        return gxid;
    }

    public String getGxname() {
        return gxname;
    }
}
