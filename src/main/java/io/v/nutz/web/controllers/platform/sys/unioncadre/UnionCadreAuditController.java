/*
 * Handles the school-union review step for cadre requests, listing and acting only on union_cadre
 * rows in the SCHOOL_UNION state. A row with joining true is a join request, and one with joining
 * false is an exit request. The audit method approves or rejects each request, keeps the user's
 * union-scoped sys_user_role rows in step with approvals, and drops the cached user data.
 */
package io.v.nutz.web.controllers.platform.sys.unioncadre;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.dao.CndPlus;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.sys.models.Sys_user_role;
import io.v.nutz.sys.models.UnionCadre;
import io.v.nutz.sys.services.SysUserRoleService;
import io.v.nutz.sys.services.SysUserService;
import io.v.nutz.sys.services.UnionCadreService;

import java.util.List;

import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@IocBean
@Ok("json")
@At("/platform/union/cadre/audit")
public class UnionCadreAuditController {

	@Inject
	private UnionCadreService cadreService;

	@Inject
	private SysUserRoleService userRoleService;

	@Inject
	private SysUserService userService;

	@At("")
	@ViReturn
	public Object audit(String[] ids, boolean pass) {
		// Ids that are no longer pending are skipped silently, so repeating an audit on already
		// handled ids changes nothing.
		List<UnionCadre> cadres = cadreService.query(Cnd.where("id", "in", ids).and("auditStateId", "=", UnionCadreAuditState.SCHOOL_UNION));
		for (UnionCadre cadre : cadres) {
			if (pass) {
				if (cadre.isJoining()) {
					Sys_user_role sur = new Sys_user_role();
					// An approved join grants the role scoped to the cadre's union and then marks
					// the request SUCCESS.
					sur.setRoleId(cadre.getRoleId());
					sur.setUserId(cadre.getUserId());
					sur.setUnionid(cadre.getUnionId());
					userRoleService.insert(sur);
					cadre.setAuditStateId(UnionCadreAuditState.SUCCESS);
					cadreService.update(cadre);
				} else {
					// 清除用户角色
					userRoleService.clear(Cnd.where("userId", "=", cadre.getUserId())
							.and("roleId", "=", cadre.getRoleId())
							.and("unionid", "=", cadre.getUnionId()));
					// 删除记录
					cadreService.delete(cadre.getId());
				}
				// Both approved joins and approved exits change the user's roles, so the cache
				// entry is dropped in either case.
				userService.deleteCache(cadre.getUserId());
			} else {
				// 驳回退出申请时仍是在任干部
				cadre.setAuditStateId(cadre.isJoining() ? UnionCadreAuditState.SCHOOL_UNION_FAIL : UnionCadreAuditState.SUCCESS);
				// A rejected exit goes back to SUCCESS with joining true, which makes it an
				// ordinary approved membership again.
				cadre.setJoining(true);
				cadreService.update(cadre);
			}
		}
		return null;
	}

	@At
	@ViReturn
	public Object pageData(PageForm pageForm) {
		Sql sql = Sqls.create("SELECT\n" +
				"	uc.*,\n" +
				"	u.username,\n" +
				"	u.loginname,\n" +
				"	u.mobile,\n" +
				"	u.unionname,\n" +
				"	role.`name` rolename,\n" +
				"	state.stateName,\n" +
				"	state.stateColor\n" +
				"FROM\n" +
				"	union_cadre uc\n" +
				"	LEFT JOIN `user` u ON uc.userId = u.id\n" +
				"	LEFT JOIN sys_role role ON uc.roleId = role.id\n" +
				"	LEFT JOIN audit_state state ON uc.auditStateId = state.stateId\n" +
				"$condition\n");
		pageForm.defaultSortDesc("uc.session");
		CndPlus cnd = CndPlus.create();
		// The state filter is fixed and combined with the form's conditions by AND, so those
		// conditions can only narrow the pending list.
		cnd.and("uc.auditStateId", "=", UnionCadreAuditState.SCHOOL_UNION);
		cnd.and(pageForm);
		sql.setCondition(cnd);
		return cadreService.list(pageForm, sql);
	}

}
