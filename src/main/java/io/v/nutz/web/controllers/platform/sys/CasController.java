/*
 * Completes a CAS single sign-on. It reads the assertion the CAS client left in the session, logs
 * its principal into the local application through LoginUtil, and redirects the browser. A
 * caller-supplied redirect target is used only when isLocalRedirect approves it; otherwise the
 * platform home page is used. Account errors go to their own error pages.
 */
package io.v.nutz.web.controllers.platform.sys;

import cn.hutool.core.util.StrUtil;

import io.v.nutz.base.utils.LoginUtil;
import io.v.nutz.web.commons.base.Globals;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.shiro.authc.LockedAccountException;
import org.apache.shiro.authc.UnknownAccountException;
import org.jasig.cas.client.validation.Assertion;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.Param;

@At("/sso")
@IocBean
public class CasController {

    @Inject
    private LoginUtil loginUtil;

    @At("/login")
    @Ok("re")
    public String user(
            HttpServletRequest request,
            HttpSession session, @Param("redirect") String redirect) {

        // This is the session key under which the CAS client filter stores its validated
        // assertion. Without it the user has not passed CAS, so the request is forwarded ("->:")
        // to the root instead of redirected (">>:").
        Assertion assertion = (Assertion) request.getSession().getAttribute("_const_cas_assertion_");
        if (assertion == null) {
            return "->:/";
        }

        String loginName = assertion.getPrincipal().toString();

        try {
            loginUtil.doLogin(loginName, request, session, LoginUtil.LoginOrigin.CAS);

            // A blank or non-local redirect falls through to the platform home.
            if (StrUtil.isNotBlank(redirect) && isLocalRedirect(redirect)) {
                return ">>:" + redirect;
            }

            return ">>:" + Globals.AppDomain + "/platform/home";

        } catch (LockedAccountException e) {
            // The two specific account errors are caught ahead of the general Exception. Any other
            // login failure lands on the 500 page.
            request.setAttribute("errMsg", "帐号被锁定，请5分钟后再试");
            return ">>:" + Globals.AppDomain + "/platform/home/LockedAccountError";
        } catch (UnknownAccountException e) {
            request.setAttribute("errMsg", "系统中没有此用户");
            return ">>:" + Globals.AppDomain + "/platform/home/UnknownAccountError";
        } catch (Exception e) {
            request.setAttribute("errMsg", "用户名或密码错误");
            return ">>:" + Globals.AppDomain + "/platform/home/500";
        }
    }

    /**
     * Accepts a single-slash path such as /platform/x, or a URL under Globals.AppDomain. With
     * AppDomain "D", both "D" and "D/x" pass but "Dx" fails, because a slash must follow the
     * domain. Anything starting with "//" or containing a backslash or a control character is
     * rejected.
     */
    private static boolean isLocalRedirect(String redirect) {
        if (redirect.indexOf('\\') >= 0 || redirect.chars().anyMatch(Character::isISOControl)) {
            return false;
        }
        if (redirect.startsWith("/") && !redirect.startsWith("//")) {
            return true;
        }
        String appDomain = Globals.AppDomain;
        return StrUtil.isNotBlank(appDomain)
                && (redirect.equals(appDomain) || redirect.startsWith(appDomain + "/"));
    }

}
