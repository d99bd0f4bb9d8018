/*
 * Maps sys_unit rows, which hold a name plus unionid and gxid columns; the id has no generator.
 */
package io.v.nutz.sys.models;

import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

/**
 * 单位
 */
@Table("sys_unit")
public class Sys_unit {

    @Name
    private String id;
    @Column
    private String name;
    @Column
    private String unionid;
    @Column
    private String gxid;
}
