/*
 * Serves a permission-guarded page and JSON endpoints for assigning users to one of three fixed
 * roles within a gdh record. The roles list is the only source of the allowed role ids, and
 * roleIds is derived from it. Every listing, user search and write here filters or validates
 * against that set, so role rows outside it are never listed or changed. pageData and queryUser
 * read through sysGdhService with hand-written SQL. addCy, del and changeRole write sys_user_role
 * rows and then clear the user and role service caches so that later reads see the change.
 */
package io.v.nutz.web.controllers.platform.sys.gdh;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.dao.CndPlus;
import io.v.nutz.sys.models.Sys_user_role;
import io.v.nutz.sys.services.SysGdhService;
import io.v.nutz.sys.services.SysRoleService;
import io.v.nutz.sys.services.SysUserRoleService;
import io.v.nutz.sys.services.SysUserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@IocBean
@At("/platform/sys/gdh/zytjwyh")
@RequiresAuthentication
@Ok("json")
public class SysZytjwyhCon {

	@At("")
	@Ok("beetl:/platform/sys/gdh/zytjwyh.html")
	@RequiresPermissions("sys.organization.gdh.zytjwyh")
	public void index() {}

	/**
	 * Returns the same shared list that checkRole and the SQL filters depend on, so the client is
	 * offered exactly the three roles the writes will accept.
	 */
	@At
	@ViReturn
	public Object getRoles() {
		return roles;
	}

	/**
	 * Each entry is a map with the keys id and name. Field initializers run in declaration order,
	 * so this field must stay above roleIds, which reads it while being built.
	 */
	private final List<HashMap<String, String>> roles = new ArrayList<HashMap<String, String>>() {
		{
			add(new HashMap<String, String>() {
				{
					put("id", "53dcf219e5084bc99d5773aa097f8475");
					put("name", "主任");
				}
			});
			add(new HashMap<String, String>() {
				{
					put("id", "cb0648154cb34089b4e050b21e5b29aa");
					put("name", "副主任");
				}
			});
			add(new HashMap<String, String>() {
				{
					put("id", "0d995a4a17264b4abcbd3fdca74fe05e");
					put("name", "成员");
				}
			});
		}
	};

	/**
	 * If this were declared before roles, the loop would read a null list and construction would
	 * fail with a NullPointerException.
	 */
	private final List<String> roleIds = new ArrayList<String>() {
		{
			for (HashMap<String, String> role : roles) {
				add(role.get("id"));
			}
		}
	};

	@Inject
	private SysGdhService sysGdhService;

	@Inject
	private SysUserRoleService sysUserRoleService;

	@Inject
	private SysUserService sysUserService;

	@Inject
	private SysRoleService sysRoleService;

	/**
	 * A null or unknown id is not in the list, so it throws before any write, and the request
	 * changes nothing.
	 */
	private void checkRole(String roleid) {
		if (!roleIds.contains(roleid)) {
			throw new IllegalArgumentException("角色不存在");
		}
	}

	/**
	 * The $condition placeholder receives the whole Cnd built below, both its WHERE part and its
	 * ORDER BY.
	 */
	@At
	@ViReturn
	public Object pageData(String gdhid, String roleid, String searchName, String searchKeyword, int pageNumber,
							int pageSize, String pageOrderName, String pageOrderBy) {
		Sql sql = Sqls.create("SELECT\n" +
									"	sur.*,\n" +
									"	u.username,\n" +
									"	u.loginname,\n" +
									"	u.sex,\n" +
									"	u.mobile,\n" +
									"	unit.`name` unitname,\n" +
									"	un.unionname,\n" +
									"	gdh.`name` gdhname,role.name rolename,role.code rolecode \n" +
									"FROM\n" +
									"	`sys_user_role` sur\n" +
									"	LEFT JOIN sys_role role ON sur.roleId = role.id\n" +
									"	LEFT JOIN sys_gdh gdh ON sur.gdhid = gdh.id\n" +
									"	LEFT JOIN sys_user u ON sur.userId = u.id\n" +
									"	LEFT JOIN sys_unit unit ON u.unitid = unit.id\n" +
									"	LEFT JOIN sys_union un ON unit.unionid = un.id $condition");

		Cnd cnd = Cnd.NEW();

		// A row whose gdhid matches no gdh has a null gdh.open after the LEFT JOIN, so it is
		// filtered out along with closed gdh records.
		cnd.and("gdh.open", "=", true);
		cnd.where().andInStrList("sur.roleId", roleIds);

		// Blank filters are skipped. For example, gdhid "" with a roleid set lists that role
		// across every open gdh.
		if (Strings.isNotBlank(gdhid)) cnd.and("sur.gdhid", "=", gdhid);

		if (Strings.isNotBlank(roleid)) cnd.and("sur.roleId", "=", roleid);

		// The search applies only when both values are present and searchName passes the
		// column-name check; otherwise it is ignored rather than rejected.
		if (Strings.isNotBlank(searchName) && Strings.isNotBlank(searchKeyword) && CndPlus.isColumnName(searchName))
			cnd.where().andLike(searchName, searchKeyword);

		// A client sort is used only after the same column check; otherwise rows are ordered by
		// role.code ascending.
		if (Strings.isNotBlank(pageOrderName) && Strings.isNotBlank(pageOrderBy) && CndPlus.isColumnName(pageOrderName))
			cnd.orderBy(pageOrderName, pageOrderBy);
		else cnd.asc("role.code");

		sql.setCondition(cnd);

		return sysGdhService.listPage(pageNumber, pageSize, sql);
	}

	@At
	@ViReturn
	public Object queryUser(String gdhid, String query) {

		// Offers at most 50 candidates who hold none of the fixed roles in this gdh, matched on
		// username or loginname. A query of li is bound as %li%, while the role ids are spliced in
		// as a quoted, comma-joined list.
		Sql sql = Sqls.create("SELECT\n" +
									"	u.id,u.username,u.loginname \n" +
									"FROM\n" +
									"	sys_user u\n" +
									"	LEFT JOIN sys_unit unit ON u.unitid = unit.id\n" +
									"	LEFT JOIN sys_union un ON unit.unionid = un.id\n" +
									"	WHERE (u.username LIKE @query or u.loginname like @query) and u.id not in (SELECT userId from sys_user_role WHERE gdhid = @gdhid and roleId in ('$roles')) LIMIT 50")
				.setParam("query","%"+query+"%")
				.setParam("gdhid",gdhid)
				.setVar("roles", String.join("','", roleIds));

		return sysGdhService.list(sql);
	}

	@At
	@ViReturn
	@RequiresPermissions("sys.organization.gdh.zytjwyh")
	public Object addCy(String gdhid, String roleid, String[] users) {
		checkRole(roleid);
		for (String user: users) {
			Sys_user_role sys_user_role = new Sys_user_role();
			sys_user_role.setUserId(user);
			sys_user_role.setRoleId(roleid);
			sys_user_role.setGdhid(gdhid);
			sysUserRoleService.insert(sys_user_role);
		}

		sysUserService.clearCache();
		sysRoleService.clearCache();

		return null;
	}

	@At
	@ViReturn
	@RequiresPermissions("sys.organization.gdh.zytjwyh")
	public Object del(String userid,String roleid,String gdhid) {
		checkRole(roleid);
		// The match needs user, role and gdh together, so the user's other roles in this gdh or in
		// other gdh records stay.
		sysUserRoleService.clear(Cnd.where("userId", "=", userid).and("roleId", "=", roleid).and("gdhid", "=", gdhid));

		sysUserService.clearCache();
		sysRoleService.clearCache();

		return null;
	}

	@At
	@ViReturn
	@RequiresPermissions("sys.organization.gdh.zytjwyh")
	public Object changeRole(String userid, String roleid, String gdhid) {
		checkRole(roleid);
		// This clears all of the user's fixed-role rows in this gdh before the insert. The user
		// therefore ends with exactly one of the three roles there. Doing the insert first would
		// let this clear remove the new row as well.
		sysUserRoleService.clear(Cnd.where("userId", "=", userid).and("roleId", "in", roleIds).and("gdhid", "=", gdhid));

		Sys_user_role sys_user_role = new Sys_user_role();
		sys_user_role.setUserId(userid);
		sys_user_role.setRoleId(roleid);
		sys_user_role.setGdhid(gdhid);
		sysUserRoleService.insert(sys_user_role);

		sysUserService.clearCache();
		sysRoleService.clearCache();

		return null;

	}

}
