/*
 * Looks up the class annotation once, when the action chain is set up, and then on each request
 * stops unauthenticated subjects before handing control to the parent's method-level checks.
 */
package io.v.nutz.web.commons.shiro;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authz.UnauthenticatedException;
import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.nutz.integration.shiro.NutShiroProcessor;
import org.nutz.mvc.ActionContext;
import org.nutz.mvc.ActionInfo;
import org.nutz.mvc.NutConfig;

/**
 * NutShiroProcessor 只看方法上的注解; 此处也使类上的 @RequiresAuthentication 生效: 未登录转往登录页.
 * 动作链中以它代替 NutShiroProcessor (org/nutz/mvc/impl/chainconfig/default-chains.js)
 */
public class ShiroProcessor extends NutShiroProcessor {

    private boolean classRequiresAuthentication;

    public void init(NutConfig config, ActionInfo ai) throws Throwable {
        super.init(config, ai);
        // This is read once in init, so it stays fixed for the lifetime of the action.
        classRequiresAuthentication = ai.getModuleType().isAnnotationPresent(RequiresAuthentication.class);
    }

    public void process(ActionContext ac) throws Throwable {
        if (classRequiresAuthentication && !SecurityUtils.getSubject().isAuthenticated()) {
            // An unauthenticated subject goes to the parent's unauthenticated handling and the
            // method-level checks are skipped; an authenticated one continues to super.process.
            whenUnauthenticated(ac, new UnauthenticatedException());
            return;
        }
        super.process(ac);
    }
}
