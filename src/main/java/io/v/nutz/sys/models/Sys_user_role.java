/*
 * Maps the sys_user_role link table, which has no @Name key and ties a user to a role; ShiroRealm
 * joins it by userId, and Vi reads its unionid.
 */
package io.v.nutz.sys.models;

import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Table;

/**
 * 用户角色: 工代会委员会成员带 gdhid, 工会干部带 unionid
 */
@Table("sys_user_role")
public class Sys_user_role {

    @Column
    private String userId;
    @Column
    private String roleId;
    @Column
    private String gdhid;
    @Column
    private String unionid;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setGdhid(String gdhid) {
        this.gdhid = gdhid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }
}
