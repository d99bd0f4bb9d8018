/*
 * Manages gx records through a page view, a JSON search, a fetch for editing, and create, update
 * and delete actions. The write actions stamp the operator id and record an operation log through
 * @SLog. Updates reject a gxname already held by another record. Deletes are refused while any
 * unit still references the gx through gxid. The fetch and write actions catch every exception and
 * answer Result.error() instead.
 */
package io.v.nutz.web.controllers.platform.sys;

import cn.wizzer.framework.base.Result;

import io.v.nutz.base.utils.StringUtil;
import io.v.nutz.sys.models.Sys_gx;
import io.v.nutz.sys.services.SysGxService;
import io.v.nutz.sys.services.SysUnitService;
import io.v.nutz.web.commons.slog.annotation.SLog;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.lang.Times;
import org.nutz.log.Log;
import org.nutz.log.Logs;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.Param;

@IocBean
@At("/platform/sys/gx")
public class SysGxController {
    private static final Log log = Logs.get();
    @Inject
    private SysGxService sysGxService;
    @Inject
    private SysUnitService sysUnitService;

    @At("")
    @Ok("beetl:/platform/sys/unit/gxindex.html")
    @RequiresPermissions("sys.manager.gx")
    public void index() {
    }

    @At("/data")
    @Ok("json")
    @RequiresAuthentication
    public Object data(@Param("searchName") String searchName,
                       @Param("searchKeyword") String searchKeyword,
                       HttpServletRequest req) {
        //定义结果集
        List<Sys_gx> list =new ArrayList<>();
        Cnd cnd = Cnd.NEW();
        //[如果]查询参数不为空，且字段名只含字母、数字、下划线
        if (Strings.isNotBlank(searchName) && Strings.isNotBlank(searchKeyword) && searchName.matches("\\w+")) {
            // searchName is used as the column name itself, which is why it must match \w+. For
            // example, searchName=gxname with searchKeyword=abc adds gxname like '%abc%'.
            cnd.and(searchName, "like", "%" + searchKeyword + "%");
        }

        // Results are always ordered by gxid, whether or not a filter was applied.
        cnd.asc("gxid");
        list = sysGxService.query(cnd);

        return Result.success().addData(list);
    }


    @At
    @Ok("json")
    @RequiresPermissions("sys.manager.gx")
    @SLog(tag = "新建高校", msg ="高校名称:${args[0].gxname}")
    public Object addDo(@Param("..")Sys_gx gx, HttpServletRequest req) {
        try {
            // The operator id is stamped before the insert; opAt is not set here, unlike in
            // editDo.
            gx.setOpBy(StringUtil.getPlatformUid());
            sysGxService.insert(gx);
            return Result.success();
        } catch (Exception e) {
            return Result.error();
        }
    }

    /**
     * The "?" in the path supplies the id, so /edit/12 fetches the record with id 12.
     */
    @At("/edit/?")
    @Ok("json")
    public Object edit(String id, HttpServletRequest req) {
        try {
            Sys_gx gx = sysGxService.fetch(id);
            return Result.success().addData( gx);
        } catch (Exception e) {
            return Result.error();
        }
    }

    @At
    @Ok("json")
    @RequiresPermissions("sys.manager.gx")
    @SLog(tag = "编辑高校", msg = "高校名称:${args[0].gxname}")
    public Object editDo(@Param("..") Sys_gx gx, HttpServletRequest req) {
        try {
            // Only records with a different gxid are counted, so saving a record under its own
            // unchanged name still passes.
            int c=sysGxService.count(Cnd.where("gxname","=",gx.getGxname()).and("gxid","!=",gx.getGxid()));
            if(c>0){
                return Result.error("高校名称已经存在！");
            }
            gx.setOpBy(StringUtil.getPlatformUid());
            gx.setOpAt(Times.getTS());
            // updateIgnoreNull leaves columns untouched when the request left their fields null.
            sysGxService.updateIgnoreNull(gx);
            return Result.success();
        } catch (Exception e) {
            return Result.error();
        }
    }

    @At("/delete/?")
    @Ok("json")
    @RequiresPermissions("sys.manager.gx")
    @SLog(tag = "删除高校", msg = "高校名称:${args[1].getAttribute('gxname')}")
    public Object delete(String id, HttpServletRequest req) {
        try {
            // Deletion is blocked while any unit row has this gxid.
            int unitcount=sysUnitService.count(Cnd.where("gxid","=",id));
            if(unitcount>0){
                return Result.error("当前高校下有单位数据存在，不能删除！");
            }
            Sys_gx gx = sysGxService.fetch(id);
            // The name is placed on the request before the row is deleted. This lets the @SLog
            // message, which reads args[1].getAttribute('gxname'), still show it afterwards; a
            // missing record yields null.
            req.setAttribute("gxname", gx == null ? null : gx.getGxname());
            sysGxService.delete(id);
            return Result.success();
        } catch (Exception e) {
            return Result.error();
        }
    }
}
