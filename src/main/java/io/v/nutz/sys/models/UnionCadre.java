/*
 * Maps union_cadre, one request by a user to join or leave a union under a role, together with its
 * audit state. The setters for role, joining and audit state return this, so updates can be
 * chained.
 */
package io.v.nutz.sys.models;

import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;

/**
 * 工会干部的加入/退出申请
 */
@Table("union_cadre")
public class UnionCadre {

    @Name
    @Prev(els = @EL("uuid()"))
    private String id;
    @Column
    private String userId;
    @Column
    private String roleId;
    @Column
    private String unionId;
    @Column
    private String session;
    /**
     * true marks a join request and false a leave request.
     */
    @Column
    private boolean joining;
    /**
     * As a primitive int, this reads 0 until it is set.
     */
    @Column
    private int auditStateId;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getRoleId() {
        return roleId;
    }

    public UnionCadre setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getSession() {
        return session;
    }

    public boolean isJoining() {
        return joining;
    }

    public UnionCadre setJoining(boolean joining) {
        this.joining = joining;
        return this;
    }

    public int getAuditStateId() {
        return auditStateId;
    }

    public UnionCadre setAuditStateId(int auditStateId) {
        this.auditStateId = auditStateId;
        return this;
    }
}
