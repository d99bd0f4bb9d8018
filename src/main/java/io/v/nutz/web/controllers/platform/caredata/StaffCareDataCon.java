/*
 * Serves JSON data for a staff-care page about one user. It returns per-year and
 * current-year/all-time counts of that user's records across several service tables, a merged
 * time-ordered list of those records, and user lookup rows. Every query is raw SQL built with Nutz
 * Sqls, using @ parameters for values and $ variables for text spliced into the statement, and is
 * run through the injected BaseService or SysUserService. Each endpoint wraps its data in
 * Result.success, and any exception becomes Result.error. The endpoints share no state and need no
 * call order.
 */
package io.v.nutz.web.controllers.platform.caredata;

import cn.wizzer.framework.base.Result;
import cn.wizzer.framework.base.service.BaseService;

import io.v.nutz.base.utils.Vi;
import io.v.nutz.sys.models.Sys_user;
import io.v.nutz.sys.services.SysUserService;
import io.v.nutz.web.commons.utils.ShiroUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.entity.Record;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.cri.SqlExpressionGroup;
import org.nutz.dao.util.cri.Static;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.log.Log;
import org.nutz.log.Logs;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@At("/platform/caredata/staff")
@IocBean
@Ok("json")
@RequiresAuthentication
public class StaffCareDataCon {
    /**
     * Used by queryUser, timeLine and initUser to record the exception before returning
     * Result.error.
     */
    private static final Log log = Logs.get();

    @Inject
    private SysUserService sysUserService;

    @Inject
    private BaseService baseService;

    @Inject
    private Vi vi;

    /**
     * Renders the Beetl page; the page loads its data through the JSON endpoints below.
     */
    @At("")
    @Ok("beetl:/platform/caredata/StaffCareData.html")
    @RequiresPermissions("caredata.staff")
    public void index() {

    }

    /**
     * Returns six rows per year in the range, always in the same type order, each a map with type,
     * value and year. For 3 years that is 18 rows, and for startYear > endYear the loop never runs
     * and the list is empty.
     */
    @At
    @RequiresPermissions("caredata.staff")
    public Object getNumByYear(Integer yearnum, String userid, Integer startYear, Integer endYear) {
        try {
            Sys_user user = sysUserService.fetch(userid);
            ArrayList<Object> result = new ArrayList<>();
            // Range defaults apply only when a bound is missing, and yearnum is ignored once both
            // bounds are given. With current year Y and no arguments, yearnum=10 gives Y-9..Y.
            // With only endYear=E given, the range is E-yearnum+1..E. With only startYear given,
            // it runs to Y.
            if (startYear == null || endYear == null) {
                int year = Calendar.getInstance().get(Calendar.YEAR);
                yearnum = yearnum == null ? 10 : yearnum;
                endYear = endYear == null ? year : endYear;
                startYear = startYear == null ? endYear - yearnum + 1 : startYear;
            }
            for (int i = startYear; i <= endYear; i++) {
                // The anonymous map subclasses below can only capture an effectively final local,
                // and i changes each pass, so it is copied here.
                int curYear = i;
                List zgwwList = baseService.list(Sqls.create(
                        "SELECT '职工慰问' type,count( 1 ) value, YEAR ( con.apply_time ) `year` FROM condolence con WHERE YEAR ( con.apply_time ) = @year and con.manager = @user GROUP BY YEAR ( con.apply_time )")
                        .setParam("year", i).setParam("user", userid));
                // Each grouped query filters to one year, so it yields at most one row. When there
                // is none, a value-0 row for the year is added instead, so every year keeps an
                // entry for this type.
                result.addAll(zgwwList.size() > 0 ? zgwwList : new ArrayList<Object>() {{
                    add(new HashMap<String, Object>() {{
                        put("type", "职工慰问");
                        put("value", 0);
                        put("year", curYear);
                    }});
                }});
                List knbfList = baseService.list(Sqls.create(
                        "SELECT '困难帮扶' type,count(1) value,year(bf.sqsj) `year` from zgfw_knbf bf WHERE YEAR ( bf.sqsj ) = @year and bf.sqr = @user GROUP BY YEAR(bf.sqsj) ")
                        .setParam("year", i).setParam("user", userid));
                result.addAll(knbfList.size() > 0 ? knbfList : new ArrayList<Object>() {{
                    add(new HashMap<String, Object>() {{
                        put("type", "困难帮扶");
                        put("value", 0);
                        put("year", curYear);
                    }});
                }});
                // The CAST makes this source's year column numeric, matching the YEAR() results of
                // the other rows.
                List rxList = baseService.list(Sqls.create(
                        "SELECT '子女入学' type,count(1) value ,CAST(rx.dj_year as SIGNED) `year` from fw_rxdj rx WHERE rx.dj_jzgid = @user and rx.dj_year = @year GROUP BY dj_year")
                        .setParam("year", i).setParam("user", userid));
                result.addAll(rxList.size() > 0 ? rxList : new ArrayList<Object>() {{
                    add(new HashMap<String, Object>() {{
                        put("type", "子女入学");
                        put("value", 0);
                        put("year", curYear);
                    }});
                }});
                // A COUNT query always returns a number, 0 when nothing matches, so these types
                // need no placeholder row.
                result.add(new HashMap<String, Object>() {{
                    put("type", "撰写提案");
                    put("value", baseService.count(Sqls.create(
                            "SELECT count(1) from proposal_info info where info.createUser = @user and YEAR(info.createTime) = @year")
                            .setParam("year", curYear).setParam("user", userid)));
                    put("year", curYear);
                }});
                result.add(new HashMap<String, Object>() {{
                    put("type", "参与活动");
                    // The activity value sums three subqueries for the year. The first counts
                    // school activity applications by the activity's start year. The other two
                    // count distinct activities (GROUP BY hdid) the user submitted in hd_wm_sbxx
                    // and hd_ca_sbxx, so three submissions to one activity add 1.
                    put("value", baseService.count(Sqls.create("SELECT\n" + "\t(\n" + "\tSELECT\n"
                            + "\t\tcount( 1 )\n" + "\tFROM\n"
                            + "\t\tactivity_school_apply apply\n"
                            + "\t\tLEFT JOIN activity_school school ON apply.activityId = school.id\n"
                            + "\tWHERE\n" + "\t\tYEAR ( school.startTime ) = @year\n"
                            + "\t\tAND apply.userId = @user\n" + "\t\t) + (\n"
                            + "\tSELECT\n" + "\t\tcount( 1 )\n" + "\tFROM\n"
                            + "\t\t(\n" + "\t\tSELECT\n" + "\t\t\t1\n"
                            + "\t\tFROM\n" + "\t\t\thd_wm_sbxx sb\n"
                            + "\t\tWHERE\n" + "\t\t\tsb.hdsbrid = @user\n"
                            + "\t\t\tAND YEAR ( sb.hdsbsj ) = @year\n" + "\t\tGROUP BY\n"
                            + "\t\t\tsb.hdid\n" + "\t\t) tab\n" + "\t\t) + (\n"
                            + "\tSELECT\n" + "\t\tcount( 1 )\n" + "\tFROM\n"
                            + "\t\t(\n" + "\t\tSELECT\n" + "\t\t\t1\n"
                            + "\t\tFROM\n" + "\t\t\thd_ca_sbxx sb\n" + "\t\tWHERE\n"
                            + "\t\t\tsb.sbr = @user\n" + "\t\t\tAND YEAR ( sb.sbsj ) = @year\n"
                            + "\t\tGROUP BY\n" + "\t\tsb.hdid\n" + "\t) tab)\n")
                            .setParam("year", curYear).setParam("user", userid)));
                    put("year", curYear);
                }});
                result.add(new HashMap<String, Object>() {{
                    put("type", "经费报销");
                    put("value", baseService.count(Sqls.create(
                            "SELECT count(1) from activity_bx bx WHERE bx.user_id = @user and year(bx.apply_time) = @year")
                            .setParam("year", curYear).setParam("user", userid)));
                    put("year", curYear);
                }});
            }
            return Result.success().addData(result);
        } catch (Exception e) {
            // The exception is swallowed and not logged here, and the caller only sees a generic
            // error.
            return Result.error();
        }

    }

    /**
     * Returns two maps with the same six keys: "now_year" holds counts for the current calendar
     * year, and "all" holds counts over every year. The activity and reimbursement keys (hd, jfbx)
     * differ from the codes timeLine uses for the same sources (xhd, yybx).
     */
    @At
    @RequiresPermissions("caredata.staff")
    public Object getYearNumAndAllNum(String userid) {
        try {
            HashMap<Object, Object> map = new HashMap<>();
            // The year is computed once and captured by the anonymous map below, so every
            // current-year count uses the same year.
            int year = Calendar.getInstance().get(Calendar.YEAR);
            Sys_user user = sysUserService.fetch(userid);
            map.put("now_year", new HashMap<String, Object>() {{
                put("zgww", baseService.count(Sqls.create(
                        "SELECT count(1) FROM condolence con WHERE YEAR ( con.apply_time ) = @year and con.manager = @user")
                        .setParam("year", year).setParam("user", userid)));
                put("knbf",
                        baseService.count(Sqls.create("SELECT count(1) FROM zgfw_knbf bf WHERE YEAR ( bf.sqsj ) = @year and bf.sqr = @user")
                                .setParam("year", year).setParam("user", userid)));
                put("znrx", baseService.count(Sqls.create("SELECT count(1) FROM fw_rxdj rx WHERE rx.dj_jzgid = @user and rx.dj_year = @year")
                        .setParam("year", year).setParam("user", userid)));
                put("ta", baseService.count(Sqls.create(
                        "SELECT count(1) from proposal_info info where info.createUser = @user and YEAR(info.createTime) = @year")
                        .setParam("year", year).setParam("user", userid)));
                // Same three-part activity sum as in getNumByYear, fixed to the current year.
                put("hd", baseService.count(Sqls.create("    SELECT\n" + "    \t(\n"
                        + "    \tSELECT\n" + "    \t\tcount( 1 )\n" + "    \tFROM\n"
                        + "    \t\tactivity_school_apply apply\n"
                        + "    \t\tLEFT JOIN activity_school school ON apply.activityId = school.id\n"
                        + "    \tWHERE\n" + "    \t\tYEAR ( school.startTime ) = @year\n"
                        + "    \t\tAND apply.userId = @user\n" + "    \t\t) + (\n"
                        + "    \tSELECT\n" + "    \t\tcount( 1 )\n" + "    \tFROM\n"
                        + "    \t\t(\n" + "    \t\tSELECT\n" + "    \t\t\t1\n"
                        + "    \t\tFROM\n" + "    \t\t\thd_wm_sbxx sb\n" + "    \t\tWHERE\n"
                        + "    \t\t\tsb.hdsbrid = @user\n"
                        + "    \t\t\tAND YEAR ( sb.hdsbsj ) = @year\n" + "    \t\tGROUP BY\n"
                        + "    \t\t\tsb.hdid\n" + "    \t\t) tab\n" + "    \t\t) + (\n"
                        + "    \tSELECT\n" + "    \t\tcount( 1 )\n" + "    \tFROM\n"
                        + "    \t\t(\n" + "    \t\tSELECT\n" + "    \t\t\t1\n" + "    \t\tFROM\n"
                        + "    \t\t\thd_ca_sbxx sb\n" + "    \t\tWHERE\n"
                        + "    \t\t\tsb.sbr = @user\n"
                        + "    \t\t\tAND YEAR ( sb.sbsj ) = @year\n" + "    \t\tGROUP BY\n"
                        + "    \t\tsb.hdid\n" + "    \t) tab)\n").setParam("year", year).setParam("user", userid)));

                put("jfbx", baseService.count(Sqls.create(
                        "SELECT count(1) from activity_bx bx WHERE bx.user_id = @user and year(bx.apply_time) = @year")
                        .setParam("year", year).setParam("user", userid)));
            }});
            map.put("all", new HashMap<String, Object>() {{
                put("zgww",
                        baseService.count(Sqls.create("SELECT count(1) FROM condolence con WHERE con.manager = @user").setParam("user", userid)));
                put("knbf",
                        baseService.count(Sqls.create("SELECT count(1) FROM zgfw_knbf bf WHERE bf.sqr = @user").setParam("user", userid)));
                put("znrx", baseService.count(Sqls.create("SELECT count(1) FROM fw_rxdj rx WHERE rx.dj_jzgid = @user").setParam("user", userid)));
                put("ta",
                        baseService.count(Sqls.create("SELECT count(1) from proposal_info info where info.createUser = @user").setParam("user", userid)));
                // This statement names its user placeholder both @USER and @userid, so both
                // parameters are bound to the same id. Leaving one unset would break the query.
                put("hd", baseService.count(Sqls.create("SELECT\n" + "\t(\n" + "\tSELECT\n"
                        + "\t\tcount( 1 )\n" + "\tFROM\n"
                        + "\t\tactivity_school_apply apply\n"
                        + "\t\tLEFT JOIN activity_school school ON apply.activityId = school.id\n"
                        + "\tWHERE\n" + "\t\tapply.userId = @USER\n" + "\t\t) + ( SELECT count( 1 ) FROM ( SELECT 1 FROM hd_wm_sbxx sb WHERE sb.hdsbrid = @userid GROUP BY sb.hdid ) tab ) + (\n" + "\tSELECT\n" + "\t\tcount( 1 )\n"
                        + "FROM\n"
                        + "\t( SELECT 1 FROM hd_ca_sbxx sb WHERE sb.sbr = @userid GROUP BY sb.hdid ) tab)\n").setParam("userid", userid).setParam("USER", userid)));
                put("jfbx", baseService.count(Sqls.create("SELECT count(1) from activity_bx bx WHERE bx.user_id = @user").setParam("user", userid)));
            }});
            return Result.success().addData(map);
        } catch (Exception e) {
            return Result.error();
        }

    }

    /**
     * Looks up users whose username or login name is like key. It joins unit and union names and
     * returns only the first page of 50 rows. It carries no permission annotation, so only the
     * class-level authentication check applies.
     */
    @At
    public Object queryUser(String key) {
        try {
            Sql sql = Sqls.create(
                    "SELECT u.id,u.username,u.loginname,u.sex,u.birthday,un.`name` unitname,gh.unionname from sys_user u left join sys_unit un on u.unitid = un.id left join sys_union gh on un.unionid = gh.id $condition");
            Cnd cnd = Cnd.NEW();
            SqlExpressionGroup group = new SqlExpressionGroup();
            // The two like tests sit in one group joined by OR, so the group is a single AND term
            // of the condition. This keeps the union restriction below applying to both matches.
            group.orLike("u.username", key);
            group.orLike("u.loginname", key);
            cnd.and(group);
            // Users without the sysadmin or A06 role but with H04 are limited to the unions named
            // by the appended clause. Users holding sysadmin or A06, and users without H04, see
            // all units. The clause text is spliced in as-is through Static.
            if (!ShiroUtil.hasAnyRoles(new String[]{"sysadmin", "A06"}) && ShiroUtil.hasRole("H04")) {
                cnd.and(new Static("un.unionid in " + vi.getMangeUnionStr()));
            }
            // setCondition fills the $condition placeholder at the end of the statement with the
            // Cnd's WHERE clause.
            sql.setCondition(cnd);
            return Result.success().addData(baseService.listPage(1, 50, sql));
        } catch (Exception e) {
            log.error(e);
            return Result.error();
        }

    }

    /**
     * Merges the user's records from six sources into rows of id, time and a short type code, then
     * filters and sorts them by time. The type filter is skipped when type is blank or "all". The
     * time range applies only when both startTime and endTime are given.
     */
    @At
    @RequiresPermissions("caredata.staff")
    public Object timeLine(String userid, String type, Boolean desc, String startTime, String endTime) {
        try {
            Sys_user user = sysUserService.fetch(userid);
            Sql sql = Sqls.create("SELECT * from (\n"
                    + "SELECT con.id id,con.apply_time time,'zgww' type FROM condolence con WHERE con.manager= @user\n"
                    + "union all \n"
                    + "SELECT bf.id id ,bf.sqsj time,'knbf' type FROM zgfw_knbf bf WHERE bf.sqr = @user\n"
                    + "union all\n"
                    + "SELECT zn.dj_id id , zn.dj_tbrq time , 'znrx' type from fw_rxdj zn where zn.dj_jzgid = @user\n"
                    + "union all\n"
                    + "SELECT info.id id, info.createTime time , 'ta' type from proposal_info info where info.createUser = @user\n"
                    + "union all\n"
                    + "SELECT school.id, school.startTime time , 'xhd' type from activity_school_apply apply left join activity_school school on apply.activityId = school.id WHERE apply.userId = @user\n"
                    + "union all\n" + "SELECT bx.id id , bx.apply_time time ,'yybx' type from activity_bx bx WHERE bx.user_id = @user\n"
                    + ") tab WHERE 1=1 $type $year\n" + "ORDER BY tab.time  $order");
            // Filter values are spliced into the SQL text through $ variables rather than bound as
            // parameters, so each is passed through escapeSqlFieldValue first. When no filter
            // applies, $type and $year stay unset.
            if (Strings.isNotBlank(type) && !type.equals("all")) {
                sql.setVar("type", "AND tab.type = '" + Sqls.escapeSqlFieldValue(type) + "'");
            }
            if (Strings.isNotBlank(startTime) && Strings.isNotBlank(endTime)) {
                sql.setVar("year", "AND tab.time >= '" + Sqls.escapeSqlFieldValue(startTime) + "' AND tab.time <= '"
                        + Sqls.escapeSqlFieldValue(endTime) + "'");
            }
            // Order is descending by default, including when desc is null; it is ascending only
            // when desc is explicitly false.
            if (desc != null && !desc) {
                sql.setVar("order", "asc");
            } else {
                sql.setVar("order", "desc");
            }
            sql.setParam("user", userid);
            sql.setParam("loginname", user == null ? null : user.getLoginname());
            List<Record> list = sysUserService.list(sql);
            return Result.success().addData(list);
        } catch (Exception e) {
            log.error(e);
            return Result.error();
        }

    }

    /**
     * Returns the same columns as queryUser for the currently logged-in user, matched on the
     * principal's id.
     */
    @At
    public Object initUser() {
        try {
            Sql sql = Sqls.create(
                    "SELECT u.id,u.username,u.loginname,u.sex,u.birthday,un.`name` unitname,gh.unionname from sys_user u left join sys_unit un on u.unitid = un.id left join sys_union gh on un.unionid = gh.id $condition");
            Cnd cnd = Cnd.NEW();
            cnd.and("u.id", "=", ShiroUtil.getPrincipalProperty("id"));
            sql.setCondition(cnd);
            // The first row is taken without a check, so if no user row matches, get(0) throws and
            // the caller gets a logged Result.error.
            return Result.success().addData(baseService.list(sql).get(0));
        } catch (Exception e) {
            log.error(e);
            return Result.error();
        }

    }

}
