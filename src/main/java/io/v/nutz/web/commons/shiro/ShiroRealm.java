/*
 * Shiro realm backed by the Nutz Dao. Authentication looks up the user by login name and returns
 * null credentials, keeping the Sys_user object with its menus loaded as the principal.
 * Authorization collects the user's role codes and the non-blank permissions of the menus reached
 * through those roles, and caches the result under the user id so that one user or all users can
 * be evicted.
 */
package io.v.nutz.web.commons.shiro;

import io.v.nutz.sys.models.Sys_menu;
import io.v.nutz.sys.models.Sys_role;
import io.v.nutz.sys.models.Sys_user;

import java.util.List;

import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.LockedAccountException;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authc.UnknownAccountException;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.cache.Cache;
import org.apache.shiro.subject.PrincipalCollection;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.integration.shiro.AbstractSimpleAuthorizingRealm;
import org.nutz.integration.shiro.SimpleShiroToken;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;

/**
 * 按登录名载入用户(登录已由 CAS 或省级 App 校验); 角色为用户的角色代码, 权限为这些角色的菜单权限
 */
@IocBean(fields = "dao")
public class ShiroRealm extends AbstractSimpleAuthorizingRealm {

    /**
     * DISTINCT removes duplicates when sys_user_role links a user to the same role more than once,
     * for example once for each of two unions.
     */
    private static final String ROLES = "SELECT DISTINCT r.* FROM sys_role r JOIN sys_user_role ur ON ur.roleId = r.id WHERE ur.userId = @userId";
    private static final String MENUS = "SELECT DISTINCT m.* FROM sys_menu m JOIN sys_role_menu rm ON rm.menuId = m.id"
            + " JOIN sys_user_role ur ON ur.roleId = rm.roleId WHERE ur.userId = @userId";

    public ShiroRealm() {
        // Only SimpleShiroToken is accepted, which carries just a login name, as LoginUtil
        // supplies.
        setAuthenticationTokenClass(SimpleShiroToken.class);
    }

    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) {
        String loginname = (String) token.getPrincipal();
        Sys_user user = dao().fetch(Sys_user.class, Cnd.where("loginname", "=", loginname));
        if (user == null) {
            throw new UnknownAccountException(loginname);
        }
        if (user.isLocked()) {
            throw new LockedAccountException(loginname);
        }
        // Menus are loaded at login and kept on the principal; clearCache does not refresh them,
        // only the next login does.
        user.setMenus(query(Sys_menu.class, MENUS, user.getId()));
        return new SimpleAuthenticationInfo(user, null, getName());
    }

    protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
        String userId = ((Sys_user) principals.getPrimaryPrincipal()).getId();
        SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
        for (Sys_role role : query(Sys_role.class, ROLES, userId)) {
            info.addRole(role.getCode());
        }
        for (Sys_menu menu : query(Sys_menu.class, MENUS, userId)) {
            // Blank permissions are skipped, so a menu without one grants nothing.
            if (Strings.isNotBlank(menu.getPermission())) {
                info.addStringPermission(menu.getPermission());
            }
        }
        return info;
    }

    /**
     * 缓存以用户 id 为键, 以便按用户清除
     */
    protected Object getAuthorizationCacheKey(PrincipalCollection principals) {
        // clearCache(userId) removes entries by this same id, so the two must stay in step.
        return ((Sys_user) principals.getPrimaryPrincipal()).getId();
    }

    /**
     * 清除一个用户(userId 为 null 时所有用户)缓存的角色与权限
     */
    public void clearCache(String userId) {
        Cache<Object, AuthorizationInfo> cache = getAuthorizationCache();
        // A null cache means authorization caching is not active, so there is nothing to clear.
        if (cache == null) {
            return;
        }
        if (userId == null) {
            cache.clear();
        } else {
            cache.remove(userId);
        }
    }

    private <T> List<T> query(Class<T> type, String sql, String userId) {
        // queryEntity maps each row onto the given entity, for example the r.* columns of ROLES
        // onto Sys_role.
        Sql s = Sqls.queryEntity(sql).setParam("userId", userId);
        s.setEntity(dao().getEntity(type));
        return dao().execute(s).getList(type);
    }
}
