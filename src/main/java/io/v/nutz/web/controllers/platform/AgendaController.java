/*
 * Builds a fixed list of quick-entry shortcuts (icon class, label, URL, color) and returns as JSON
 * only those whose URL matches a menu the logged-in user holds.
 */
package io.v.nutz.web.controllers.platform;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.sys.models.Sys_menu;
import io.v.nutz.sys.models.Sys_user;
import io.v.nutz.sys.services.SysUserService;
import io.v.nutz.web.commons.utils.ShiroUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@At("/platfotm/agenda")
@IocBean
@Ok("json:full")
public class AgendaController {

    @Inject
    private SysUserService sysUserService;

    @At
    @ViReturn
    public Object getQuickentry() {
        List<NutMap> list = new ArrayList<>();
        list.add(new NutMap().addv("iconClass", "fa fa-address-card-o").addv("label", "代表推选")
                .addv("url", "/platform/teacherMeet/push").addv("color", "#0CB2B7"));
        list.add(new NutMap().addv("iconClass", "fa fa-pencil-square-o").addv("label", "撰写提案")
                .addv("url", "/platform/proposal/transact/writeproposal").addv("color", "#018BE2"));
        list.add(new NutMap().addv("iconClass", "fa fa-bed").addv("label", "慰问申请")
                .addv("url", "/platform/fw/condolence/applyWrite").addv("color", "#E14D4C"));
        list.add(new NutMap().addv("iconClass", "fa el-icon-edit").addv("label", "活动报名")
                .addv("url", "/platform/activity/apply").addv("color", "#3EA3B1"));
        list.add(new NutMap().addv("iconClass", "fa el-icon-school").addv("label", "会员高级管理")
                .addv("url", "/platform/member/change/mange").addv("color", "#3D97BB"));
        // The Shiro principal is cast to Sys_user, and its menu list decides which shortcuts are
        // visible.
        Sys_user user = (Sys_user) ShiroUtil.getPrincipal();
        List<Sys_menu> menus = user.getMenus();
        // An entry is kept when its url is non-blank and contains the href of at least one menu
        // with a non-blank href, so a menu href "/platform/activity" keeps
        // "/platform/activity/apply"; distinct() then drops maps with equal contents.
        return list.stream()
                .filter(v -> Strings.isNotBlank(v.getString("url")) && menus.stream()
                        .anyMatch(x -> Strings.isNotBlank(x.getHref()) && v.getString("url").contains(x.getHref())))
                .distinct().collect(Collectors.toList());
    }
}
