/*
 * JSON endpoints for app modules and the menus linked to them through the menu's moduleId, plus
 * appMenus, which builds the current user's visible module and menu tree. Modules carry a menuList
 * link that appMenus loads with fetchLinks. Every action except appMenus requires the
 * sys.appMenu.list permission. appMenus filters only by the caller's roles.
 */
package io.v.nutz.web.controllers.platform.sys;

import cn.wizzer.framework.base.Result;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.sys.models.SysAppMenu;
import io.v.nutz.sys.models.SysAppModule;
import io.v.nutz.sys.models.Sys_role;
import io.v.nutz.web.commons.utils.ShiroUtil;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.ioc.aop.Aop;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Lang;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.Param;

@IocBean
@At("/platform/sys/appMenu")
@Ok("json:full")
public class SysAppMenuController {

    @Inject
    private Dao dao;

    @At("")
    @Ok("beetl:/platform/sys/appMenu/index.html")
    @RequiresPermissions("sys.appMenu.list")
    public void index() {
    }

    /**
     * 保存模块
     *
     * @param appModule appModule
     * @return Result
     */
    @At
    @RequiresPermissions("sys.appMenu.list")
    public Object saveModule(SysAppModule appModule) {
        // Module names must be unique: any existing row with the same moduleName rejects the
        // insert with an error result.
        int count = dao.count(SysAppModule.class, Cnd.where("moduleName","=",appModule.getModuleName()));
        if(count>0){
            return Result.error("模块名称已存在！");
        }
        dao.insert(appModule);
        return Result.success();
    }

    /**
     * 删除模块
     *
     * @param id id
     * @return Result
     */
    @At
    @Aop(value = "txREAD_COMMITTED")
    @RequiresPermissions("sys.appMenu.list")
    public Object delModule(String id) {
        // This runs inside a READ_COMMITTED transaction, so the module row and all menus whose
        // moduleId matches are removed together. If either statement fails, both roll back.
        dao.delete(SysAppModule.class, id);
        dao.clear(SysAppMenu.class, Cnd.where("moduleId", "=", id));
        return Result.success();
    }

    /**
     * 更新模块
     *
     * @param appModule SysAppModule
     * @return Result
     */
    @At
    @RequiresPermissions("sys.appMenu.list")
    public Result updateModule(SysAppModule appModule) {
        // dao.update writes every mapped column of the bound object, so fields absent from the
        // request are written too. This differs from updateIgnoreNull.
        dao.update(appModule);
        return Result.success();
    }

    @At
    @RequiresPermissions("sys.appMenu.list")
    public Result moduleList() {
        List<SysAppModule> list = dao.query(SysAppModule.class, Cnd.NEW().asc("orderNum"));
        return Result.success(list);
    }

    @At
    @RequiresPermissions("sys.appMenu.list")
    public Result roles() {
        List<Sys_role> roles = dao.query(Sys_role.class, Cnd.NEW().asc("code"));
        return Result.success(roles);
    }


    @At
    @RequiresPermissions("sys.appMenu.list")
    public Result saveMenu(@Param("::appMenu.") SysAppMenu appMenu) {
        dao.insert(appMenu);
        return Result.success();
    }

    @At
    @Aop(value = "txREAD_COMMITTED")
    @RequiresPermissions("sys.appMenu.list")
    public Result delMenu(String id) {
        dao.delete(SysAppMenu.class, id);
        return Result.success();
    }


    @At
    @RequiresPermissions("sys.appMenu.list")
    public Result updateMenu(@Param("::appMenu.") SysAppMenu appMenu) {
        dao.update(appMenu);
        return Result.success();
    }


    @At
    @RequiresPermissions("sys.appMenu.list")
    @ViReturn
    public Result menuList(String moduleId, @Param("menuName") String menuName) {
        // Cnd.likeEX adds no condition when menuName is blank, so an empty search lists every menu
        // of the module. Results are ordered by orderNum.
        List<SysAppMenu> list = dao.query(SysAppMenu.class,
                Cnd.NEW().and("moduleId", "=", moduleId)
                        .and(Cnd.likeEX("menuName", menuName))
                        .asc("orderNum"));
        return Result.success(list);
    }

    @At
    @ViReturn
    public Result appMenus() {
        // Loads every module, then attaches only its enabled menus (enable = 1), each list sorted
        // by orderNum.
        List<SysAppModule> appModules = dao.query(SysAppModule.class, Cnd.NEW().asc("orderNum"));
        dao.fetchLinks(appModules, "menuList", Cnd.NEW().and("enable", "=", 1).asc("orderNum"));
        for (SysAppModule appModule : appModules) {
            List<SysAppMenu> menuList = appModule.getMenuList();
            // A menu is kept when the user holds any of its menuRoles. The sysadmin role keeps
            // every enabled menu.
            List<SysAppMenu> filterMenus = menuList.stream().filter(v -> (ShiroUtil.hasAnyRoles(v.getMenuRoles()) || ShiroUtil.hasRole("sysadmin"))).collect(Collectors.toList());
            appModule.setMenuList(filterMenus);
        }

        // Modules left with a null or empty menu list are dropped from the result.
        return Result.success(appModules.stream().filter(v -> Lang.isNotEmpty(v.getMenuList())).collect(Collectors.toList()));
    }


    @At
    @ViReturn
    @Aop(value = "txREAD_COMMITTED")
    @RequiresPermissions("sys.appMenu.list")
    public Result sortMenus(String moduleId, @Param("menuIds") String[] menuIds) {
        // The position in menuIds becomes the new orderNum, starting at 1: ids [a, b, c] give a=1,
        // b=2, c=3. The moduleId condition limits each update to menus of that module. The
        // transaction applies all positions or none.
        for (int i = 0; i < menuIds.length; i++) {
            dao.update(SysAppMenu.class, Chain.make("orderNum", i + 1), Cnd.where("menuId", "=", menuIds[i]).and("moduleId", "=", moduleId));
        }
        return null;
    }


}
