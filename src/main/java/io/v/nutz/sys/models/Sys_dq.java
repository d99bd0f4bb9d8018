/*
 * Maps the sys_dq region table: a uuid key, a name and a gx_id column.
 */
package io.v.nutz.sys.models;

import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;

/**
 * 地区
 */
@Table("sys_dq")
public class Sys_dq {

    @Name
    @Prev(els = @EL("uuid()"))
    private String dq_id;
    @Column
    private String dq_name;
    @Column
    private String gx_id;
}
