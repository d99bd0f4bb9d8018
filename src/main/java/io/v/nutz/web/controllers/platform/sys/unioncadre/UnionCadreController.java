/*
 * Lets a union list its cadres and file join or removal requests. Each request then waits in the
 * SCHOOL_UNION state for UnionCadreAuditController to approve or reject it. createCadre stores a
 * join request against a role looked up by code. removeCadre either discards an unapproved join or
 * turns the row into an exit request.
 */
package io.v.nutz.web.controllers.platform.sys.unioncadre;

import cn.wizzer.framework.base.Result;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.PageUtil;
import io.v.nutz.dao.CndPlus;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.sys.models.Sys_role;
import io.v.nutz.sys.models.UnionCadre;
import io.v.nutz.sys.services.SysRoleService;
import io.v.nutz.sys.services.UnionCadreService;

import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@IocBean
@Ok("json")
@At("/platform/union/cadre")
public class UnionCadreController {

	@Inject
	private UnionCadreService unionCadreService;

	@Inject
	private SysRoleService roleService;

	@At
	@ViReturn
	public Object pageData(PageForm pageForm, String unionid) {
		// 排序手动行设置
		Sql sql = Sqls.create("SELECT\n" +
				"	uc.*,\n" +
				"	u.username,\n" +
				"	u.loginname,\n" +
				"	u.mobile,\n" +
				"	role.`name` rolename,\n" +
				"	state.stateName,\n" +
				"	state.stateColor,\n" +
				"	(uc.auditStateId != @can) can\n" +
				"FROM\n" +
				"	union_cadre uc\n" +
				"	LEFT JOIN `user` u ON uc.userId = u.id\n" +
				"	LEFT JOIN sys_role role ON uc.roleId = role.id\n" +
				"	LEFT JOIN audit_state state ON uc.auditStateId = state.stateId\n" +
				"$condition\n" +
				"$customOrderBy\n")
				.setParam("can", UnionCadreAuditState.SCHOOL_UNION);
		CndPlus cnd = CndPlus.create();
		cnd.and(pageForm);
		// 客户端可以传null过来
		cnd.andExcludeEmpty("u.unionid", "=", unionid);

		// A valid client sort goes into the condition, and customOrderBy is left unset. Otherwise,
		// FIELD ranks rows by role code in the listed sequence. Codes that are not in the list get
		// 0 and sort first.
		if (Strings.isNotBlank(pageForm.getPageOrderName()) && Strings.isNotBlank(pageForm.getPageOrderBy())
				&& CndPlus.isColumnName(pageForm.getPageOrderName())) {
			cnd.orderBy(pageForm.getPageOrderName(), PageUtil.getOrder(pageForm.getPageOrderBy()));
		} else {
			sql.setVar("customOrderBy", "order by FIELD(role.`code`,'gh01','gh02','gh03','gh13','gh10','gh06','gh11','gh05','gh12','gh04', 'gh07', 'gh08', 'gh09')");
		}
		sql.setCondition(cnd);
		return unionCadreService.list(pageForm, sql);
	}

	@At
	@ViReturn
	public Object createCadre(UnionCadre cadre, String roleCode) {
		// The code is resolved to a role id first. The duplicate check then matches user, role,
		// union and session, so the same person can hold the role again in another session.
		Sys_role role = roleService.fetch(Cnd.where("code", "=", roleCode));

		Cnd cnd = Cnd.where("userId", "=", cadre.getUserId())
				.and("roleId", "=", role.getId())
				.and("unionId", "=", cadre.getUnionId())
				.and("session", "=", cadre.getSession());

		if (unionCadreService.count(cnd) > 0) {
			return Result.error("此操作重复！");
		}

		// Whatever the client sent for joining, role or state is overwritten, so every new row
		// starts as a pending join request.
		cadre.setJoining(true)
				.setRoleId(role.getId())
				.setAuditStateId(UnionCadreAuditState.SCHOOL_UNION);

		unionCadreService.insert(cadre);
		return null;
	}

	/**
	 * 未审核通过的加入申请直接删除
	 * 其余情况转为退出申请，回到校级工会审核状态
	 */
	@At
	@ViReturn
	public Object removeCadre(String id) {
		UnionCadre cadre = unionCadreService.fetch(id);
		// For example, a join still at SCHOOL_UNION or SCHOOL_UNION_FAIL is deleted outright. A
		// SUCCESS row, or a row that is already an exit request, becomes an exit request pending
		// review.
		if (UnionCadreAuditState.SUCCESS != cadre.getAuditStateId() && cadre.isJoining()) {
			unionCadreService.delete(id);
		} else {
			cadre.setJoining(false).setAuditStateId(UnionCadreAuditState.SCHOOL_UNION);
			unionCadreService.update(cadre);
		}
		return null;
	}


}
