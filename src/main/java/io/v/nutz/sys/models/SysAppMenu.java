/*
 * Maps sys_app_menu, one menu entry tied to an app module through moduleId, and stores the role
 * codes allowed to see it in a TEXT column.
 */
package io.v.nutz.sys.models;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;

/**
 * App 菜单, menuRoles 为可见此菜单的角色代码
 */
@Table("sys_app_menu")
public class SysAppMenu {

    /**
     * The key is generated by the uuid() expression before insert.
     */
    @Name
    @Prev(els = @EL("uuid()"))
    private String menuId;
    @Column
    private String moduleId;
    @Column
    private String menuName;
    @Column
    private Integer orderNum;
    @Column
    private Boolean enable;
    @Column
    @ColDefine(type = ColType.TEXT)
    private String[] menuRoles;

    public String[] getMenuRoles() {
        return menuRoles;
    }
}
