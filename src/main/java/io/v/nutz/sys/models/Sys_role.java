/*
 * Maps sys_role; ShiroRealm grants each role's code, not its id or name, as the Shiro role.
 */
package io.v.nutz.sys.models;

import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

@Table("sys_role")
public class Sys_role {

    @Name
    private String id;
    @Column
    private String name;
    @Column
    private String code;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }
}
