/*
 * Backs the congress session screen. It renders the page and lists sys_gdh records with optional
 * filters and paging. It adds and edits sessions but refuses a second record with the same js and
 * cs pair, and it can switch a session's open flag or fetch one session by id. Every route needs a
 * logged-in user, and index, doAdd, doEdit and open also need sys.organization.gdh.jc.
 */
package io.v.nutz.web.controllers.platform.sys.gdh;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.DateUtil;
import io.v.nutz.base.utils.PageUtil;
import io.v.nutz.dao.CndPlus;
import io.v.nutz.sys.models.Sys_gdh;
import io.v.nutz.sys.services.SysGdhService;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

/**
 * 工代会管理
 */
@At("/platform/sys/gdh/jc")
@Ok("json")
@IocBean
@RequiresAuthentication
public class SysGdhJcCon {

    @Inject
    private SysGdhService sysGdhService;

    @At("")
    @Ok("beetl:/platform/sys/gdh/jcgl.html")
    @RequiresPermissions("sys.organization.gdh.jc")
    public void index() {
    }

    @At
    @ViReturn
    public Object pageData(Integer year, String js, String cs,
                           int pageNumber, int pageSize,
                           String pageOrderName, String pageOrderBy) {
        // Each filter is added only when it is supplied, so a request with no year and blank js
        // and cs matches every row.
        Cnd cnd = Cnd.NEW();
        if (year != null) {
            cnd.and("year", "=", year);
        }
        if (Strings.isNotBlank(js))
            cnd.and("js", "=", js);
        if (Strings.isNotBlank(cs))
            cnd.and("cs", "=", cs);

        // The client sort is used only when both values are present and the name passes
        // CndPlus.isColumnName; otherwise the newest records by create_time come first.
        if (Strings.isNotBlank(pageOrderName) && Strings.isNotBlank(pageOrderBy) && CndPlus.isColumnName(pageOrderName)) {
            cnd.orderBy(pageOrderName, PageUtil.getOrder(pageOrderBy));
        } else {
            cnd.desc("create_time");
        }
        return sysGdhService.listPage(pageNumber, pageSize, cnd);
    }

    @At
    @ViReturn(errorMsg = "已存在相同届次")
    @RequiresPermissions("sys.organization.gdh.jc")
    public Object doAdd(Sys_gdh sys_gdh) throws Exception {
        // Any existing row with the same js and cs aborts the add by throwing before the insert
        // runs.
        int count = sysGdhService.count(Cnd.where("js", "=", sys_gdh.getJs())
                .and("cs", "=", sys_gdh.getCs()));
        if (count > 0) {
            throw new Exception("工代会届次重复！");
        }
        sys_gdh.setOpen(true);
        sys_gdh.setCreate_time(DateUtil.getDate());
        // The display name is derived rather than taken from the request: js 3 and cs 2 give
        // 3届2次工代会.
        sys_gdh.setName(sys_gdh.getJs() + "届" + sys_gdh.getCs() + "次工代会");

        sysGdhService.insert(sys_gdh);
        return null;
    }

    @At
    @ViReturn(errorMsg = "已存在相同届次")
    @RequiresPermissions("sys.organization.gdh.jc")
    public Object doEdit(Sys_gdh sys_gdh) throws Exception {
        // Excluding the record's own id lets it be saved again with its js and cs unchanged, while
        // a clash with any other row still throws.
        int count = sysGdhService.count(Cnd.where("js", "=", sys_gdh.getJs())
                .and("cs", "=", sys_gdh.getCs())
                .and("id", "!=", sys_gdh.getId()));
        if (count > 0) {
            throw new Exception("工代会届次重复！");
        }
        sys_gdh.setName(sys_gdh.getJs() + "届" + sys_gdh.getCs() + "次工代会");
        sysGdhService.update(sys_gdh);
        return null;
    }

    @At
    @ViReturn
    @RequiresPermissions("sys.organization.gdh.jc")
    public Object open(String id, Boolean open) {
        // Writes only the open column of the row with this id and leaves its other fields alone.
        sysGdhService.update(Chain.make("open", open), Cnd.where("id", "=", id));
        return null;
    }

    @At
    @ViReturn
    public Object findOne(String id) {
        return sysGdhService.fetch(id);
    }
}
