/*
 * Maps sys_menu; ShiroRealm loads these per user and turns each non-blank permission into a Shiro
 * permission.
 */
package io.v.nutz.sys.models;

import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

@Table("sys_menu")
public class Sys_menu {

    @Name
    private String id;
    @Column
    private String name;
    @Column
    private String href;
    @Column
    private String permission;

    public String getHref() {
        return href;
    }

    public String getPermission() {
        return permission;
    }
}
