/*
 * Static helpers over the current Shiro subject: its principal, a property read from that
 * principal by reflection, and role checks.
 */
package io.v.nutz.web.commons.utils;

import java.util.Arrays;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.nutz.lang.Mirror;

public class ShiroUtil {

    public static Object getPrincipal() {
        return SecurityUtils.getSubject().getPrincipal();
    }

    public static Object getPrincipalProperty(String property) {
        Object principal = getPrincipal();
        // Returns null when nobody is logged in; otherwise the named field or getter is read
        // through Mirror, such as id on a Sys_user.
        return principal == null ? null : Mirror.me(principal).getValue(principal, property);
    }

    public static boolean hasRole(String role) {
        return SecurityUtils.getSubject().hasRole(role);
    }

    public static boolean hasAnyRoles(String[] roles) {
        Subject subject = SecurityUtils.getSubject();
        return roles != null && Arrays.stream(roles).anyMatch(subject::hasRole);
    }
}
