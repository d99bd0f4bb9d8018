/*
 * Serves the dq page and its JSON data. The data action returns sys_dq rows joined to their sys_gx
 * row, filtered by a name keyword and a gx id, together with the full gx list. Add, update and
 * delete delegate to SysDqService and turn any exception into an error result carrying a message.
 */
package io.v.nutz.web.controllers.platform.sys;

import cn.wizzer.framework.base.Result;

import io.v.nutz.sys.models.Sys_dq;
import io.v.nutz.sys.models.Sys_gx;
import io.v.nutz.sys.services.SysDqService;
import io.v.nutz.sys.services.SysGxService;

import java.util.List;

import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.entity.Record;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.lang.util.NutMap;
import org.nutz.log.Log;
import org.nutz.log.Logs;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.Param;

@At("/platform/sys/dq")
@IocBean
public class SysDqController {

    private Log log = Logs.get();
    @Inject
    private SysDqService sysDqService;
    @Inject
    private SysGxService sysGxService;

    @At("")
    @Ok("beetl:/platform/sys/unit/dqindex.html")
    public void index(){

    }

    @At
    @Ok("json")
    public Object data(@Param("searchKeyword") String searchKeyword,@Param("searchName") String searchName){
        // Each filter is added only when its parameter is non-blank. With neither set, no
        // condition is applied and every dq row is returned.
        Cnd cnd = Cnd.NEW();
        if (Strings.isNotBlank(searchKeyword)) {
            cnd.and("dq_name", "like", "%" + searchKeyword + "%");
        }
        if (Strings.isNotBlank(searchName)) {
            cnd.and("gxid", "=", searchName);
        }
        // The LEFT JOIN keeps dq rows whose gx_id matches no gx, and $condition receives the Cnd.
        // The gx filter tests the joined sys_gx.gxid column, so setting it also excludes dq rows
        // that have no matching gx.
        Sql sql = Sqls.create("select * FROM" +
                " sys_dq" +
                " LEFT JOIN sys_gx on sys_dq.gx_id=sys_gx.gxid $condition"
        );

        sql.setCondition(cnd);
        List<Record> list = sysDqService.list(sql);
        List<Sys_gx> gxs = sysGxService.query();

        // The response data holds two lists under the keys dq (the joined records) and gx (every
        // gx entry).
        NutMap nutMap = new NutMap();
        nutMap.put("dq",list);
        nutMap.put("gx",gxs);

        return Result.success().addData(nutMap);
    }


    @At
    @Ok("json")
    public Object add(Sys_dq sys_dq){
        try {
            // Failures are caught and reported as an error result with a message rather than
            // propagated.
            sysDqService.insert(sys_dq);
            return Result.success().addMsg("添加成功");
        } catch (Exception e) {
            e.printStackTrace();
            return Result.error().addMsg("添加失败");
        }
    }

    @At
    @Ok("json")
    public Object upd(Sys_dq sys_dq){
        try {
            sysDqService.update(sys_dq);
            return Result.success().addMsg("修改成功");
        } catch (Exception e) {
            e.printStackTrace();
            return Result.error().addMsg("修改失败");
        }
    }

    @At
    @Ok("json")
    public Object del(String dq_id) {
        try {
            sysDqService.delete(dq_id);
            return Result.success().addMsg("删除成功");
        } catch (Exception e) {
            e.printStackTrace();
            return Result.error().addMsg("删除失败");
        }
    }
}
