/*
 * Logs in a user whose identity was already verified elsewhere by passing only the login name to
 * Shiro, then stores the user's id in the HTTP session and logs the origin and client IP.
 */
package io.v.nutz.base.utils;

import io.v.nutz.sys.models.Sys_user;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.nutz.integration.shiro.SimpleShiroToken;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Lang;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@IocBean
public class LoginUtil {

    private static final Logger log = LoggerFactory.getLogger(LoginUtil.class);

    public enum LoginOrigin {
        CAS, APP
    }

    /**
     * 以已由他方校验的登录名登录; 用户不存在抛 UnknownAccountException, 被锁定抛 LockedAccountException
     */
    public void doLogin(String loginName, HttpServletRequest request, HttpSession session, LoginOrigin origin) {
        Subject subject = SecurityUtils.getSubject();
        // The realm resolves the name; if it throws, the exception propagates and no session
        // attribute is set.
        subject.login(new SimpleShiroToken(loginName));
        Sys_user user = (Sys_user) subject.getPrincipal();
        session.setAttribute("platform_uid", user.getId());
        log.info("用户 {} 经 {} 登录, IP {}", loginName, origin, Lang.getIP(request));
    }
}
