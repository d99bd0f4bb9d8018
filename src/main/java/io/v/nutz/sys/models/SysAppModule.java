/*
 * Maps sys_app_module, an app module together with its menus.
 */
package io.v.nutz.sys.models;

import java.util.List;

import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Many;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;

/**
 * App 模块
 */
@Table("sys_app_module")
public class SysAppModule {

    @Name
    @Prev(els = @EL("uuid()"))
    private String id;
    @Column
    private String moduleName;
    @Column
    private Integer orderNum;

    /**
     * Not a column: Nutz fills this list only when the link is fetched, matching
     * SysAppMenu.moduleId against this module's key; otherwise it stays null or holds whatever
     * setMenuList set.
     */
    @Many(field = "moduleId")
    private List<SysAppMenu> menuList;

    public String getModuleName() {
        return moduleName;
    }

    public List<SysAppMenu> getMenuList() {
        return menuList;
    }

    public void setMenuList(List<SysAppMenu> menuList) {
        this.menuList = menuList;
    }
}
