/*
 * Lists, saves and deletes office templates, whose files are stored on an FTP server and tracked
 * as sys_file rows keyed by path. pageData joins each template to the username of its opBy user
 * and pages the result through SimpleService. Delete removes the FTP file first and throws if that
 * fails, which leaves the template row in place.
 */
package io.v.nutz.web.controllers.platform.sys;

import cn.hutool.core.util.StrUtil;
import cn.wizzer.framework.base.Result;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.service.SimpleService;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.sys.models.Sys_file;
import io.v.nutz.sys.models.Sys_office_template;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.boot.starter.ftp.FtpService;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Lang;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.Param;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@IocBean
@At("/platform/sys/officeTemplate")
@Ok("json:full")
public class SysOfficeTemplateController {

    private static final Logger log = LoggerFactory.getLogger(SysOfficeTemplateController.class);

    @Inject
    private Dao dao;
    @Inject
    private SimpleService simpleService;

    @Inject
    private FtpService ftpService;

    @At("")
    @Ok("beetl:/platform/sys/officeTemplate/index.html")
    @RequiresPermissions("sys.manager.officeTemplate")
    public void index(HttpServletRequest req) {
    }


    @At
    @ViReturn
    @RequiresPermissions("sys.manager.officeTemplate")
    public Object pageData(PageForm pageForm,
                   @Param("templateName") String templateName,
                   @Param("templateCode") String templateCode) {

        // The LEFT JOIN keeps templates whose opBy matches no user. $condition receives the Cnd
        // built below.
        Sql sql = Sqls.create("SELECT\n" +
                "\tsot.*,\n" +
                "\tu.username\n" +
                "FROM\n" +
                "\t`sys_office_template` sot\n" +
                "\tLEFT JOIN sys_user u ON u.id = sot.opBy\n" +
                "$condition\n");

        Cnd cnd = Cnd.NEW();

        // likeEX skips blank values, so empty filters leave the list unfiltered.
        cnd.and(Cnd.likeEX("templateName", templateName));
        cnd.and(Cnd.likeEX("templateCode", templateCode));

        sql.setCondition(cnd);

        return simpleService.list(pageForm, sql);

    }


    @At
    @ViReturn
    @RequiresPermissions("sys.manager.officeTemplate")
    public Object save(Sys_office_template sysOfficeTemplate) {
        // A blank id marks a new record, and only then is templateCode checked for duplicates;
        // updates are not checked. insertOrUpdate then chooses insert or update by the primary
        // key.
        if (StrUtil.isBlank(sysOfficeTemplate.getId())) {
           int count= dao.count(Sys_office_template.class,Cnd.where("templateCode","=",sysOfficeTemplate.getTemplateCode()));
           if(count>0){
               return Result.error("模板代码已存在！");
           }
        }
        dao.insertOrUpdate(sysOfficeTemplate);
        return null;
    }


    @At
    @ViReturn
    @RequiresPermissions("sys.manager.officeTemplate")
    public Object delete(Sys_office_template sysOfficeTemplate) {
        // The stored row is fetched so the file path comes from the database rather than from the
        // request. A template that no longer exists skips the file step.
        Sys_office_template stored = dao.fetch(Sys_office_template.class, sysOfficeTemplate.getId());
        Sys_file sysFile = stored == null ? null : dao.fetch(Sys_file.class, Cnd.where("filepath", "=", stored.getTemplatePath()));
        // When a sys_file row matches the stored templatePath, its FTP file is deleted. A failed
        // delete throws, so the dao.delete below is never reached.
        if (Lang.isNotEmpty(sysFile)) {
            //删除文件
            boolean delete = ftpService.delete(sysFile.getFilepath());
            if (!delete) {
                log.error("模板管理:文件删除失败,记录id:{}", sysOfficeTemplate.getId());
               throw new RuntimeException("模板管理:文件删除失败");
            }
        }

        dao.delete(sysOfficeTemplate);
        return null;
    }





}
