/*
 * Maps sys_user; ShiroRealm fetches it by loginname, rejects it when locked, and keeps the object
 * itself as the Shiro principal. menus has no @Column, so it is never stored and holds only what
 * the realm sets at login.
 */
package io.v.nutz.sys.models;

import java.util.Date;
import java.util.List;

import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

@Table("sys_user")
public class Sys_user {

    @Name
    private String id;
    @Column
    private String loginname;
    @Column
    private String username;
    @Column
    private String sex;
    @Column
    private Date birthday;
    @Column
    private String mobile;
    @Column
    private String idcard;
    @Column
    private String unitid;
    /**
     * As a primitive, this reads false until it is set.
     */
    @Column
    private boolean locked;

    /**
     * 登录时载入的菜单
     */
    private List<Sys_menu> menus;

    public String getId() {
        return id;
    }

    public String getLoginname() {
        return loginname;
    }

    public boolean isLocked() {
        return locked;
    }

    public List<Sys_menu> getMenus() {
        return menus;
    }

    public void setMenus(List<Sys_menu> menus) {
        this.menus = menus;
    }
}
