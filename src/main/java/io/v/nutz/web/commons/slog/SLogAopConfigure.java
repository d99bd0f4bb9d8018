/*
 * Builds the interceptor behind @SLog: after the method returns normally, it renders the msg
 * template with the call's arguments bound as args and logs the result with the tag and the
 * current user id.
 */
package io.v.nutz.web.commons.slog;

import io.v.nutz.base.utils.StringUtil;
import io.v.nutz.web.commons.slog.annotation.SLog;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import org.nutz.aop.MethodInterceptor;
import org.nutz.el.El;
import org.nutz.ioc.Ioc;
import org.nutz.ioc.aop.SimpleAopMaker;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Lang;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 使 @SLog 生效
 */
@IocBean(name = "$aop_slog")
public class SLogAopConfigure extends SimpleAopMaker<SLog> {

    private static final Logger log = LoggerFactory.getLogger(SLogAopConfigure.class);

    public List<? extends MethodInterceptor> makeIt(SLog slog, Method method, Ioc ioc) {
        return Collections.singletonList(chain -> {
            // Because the method runs first, an exception it throws skips the log line entirely.
            chain.doChain();
            String msg = El.render(slog.msg(), Lang.context().set("args", chain.getArgs()));
            log.info("[{}] {} (uid={})", slog.tag(), msg, StringUtil.getPlatformUid());
        });
    }
}
