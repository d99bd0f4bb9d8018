/*
 * Maps sys_gdh, one congress session, with a generated uuid key, a year, the js and cs strings, an
 * open flag, a creation time and a name.
 */
package io.v.nutz.sys.models;

import java.util.Date;

import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;

/**
 * 工代会届次
 */
@Table("sys_gdh")
public class Sys_gdh {

    @Name
    @Prev(els = @EL("uuid()"))
    private String id;
    @Column
    private Integer year;
    @Column
    private String js;
    @Column
    private String cs;
    /**
     * Because this is a Boolean wrapper, an unset flag is null rather than false.
     */
    @Column
    private Boolean open;
    @Column
    private Date create_time;
    @Column
    private String name;

    public String getId() {
        return id;
    }

    public String getJs() {
        return js;
    }

    public String getCs() {
        return cs;
    }

    public void setOpen(Boolean open) {
        this.open = open;
    }

    public void setCreate_time(Date create_time) {
        this.create_time = create_time;
    }

    public void setName(String name) {
        this.name = name;
    }
}
