/*
 * Builds the interceptor behind @ViReturn, which wraps each annotated method so that every path
 * out of it hands the caller a Result: the method's own Result, its value wrapped by
 * Result.success, or Result.error when it throws.
 */
package io.v.nutz.annontation;

import cn.wizzer.framework.base.Result;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import org.nutz.aop.MethodInterceptor;
import org.nutz.ioc.Ioc;
import org.nutz.ioc.aop.SimpleAopMaker;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 使 @ViReturn 生效
 */
@IocBean(name = "$aop_viReturn")
public class ViReturnAopConfigure extends SimpleAopMaker<ViReturn> {

    private static final Logger log = LoggerFactory.getLogger(ViReturnAopConfigure.class);

    public List<? extends MethodInterceptor> makeIt(ViReturn viReturn, Method method, Ioc ioc) {
        return Collections.singletonList(chain -> {
            try {
                chain.doChain();
                Object re = chain.getReturn();
                // A returned Result passes through unchanged; any other value, null included,
                // becomes success data.
                chain.setReturnValue(re instanceof Result ? re : Result.success(re));
            } catch (Throwable e) {
                log.error(method.getDeclaringClass().getSimpleName() + "." + method.getName(), e);
                // The annotation's errorMsg is used unless it is blank; otherwise the exception's
                // message is used, which may be null.
                String msg = Strings.isBlank(viReturn.errorMsg()) ? e.getMessage() : viReturn.errorMsg();
                chain.setReturnValue(Result.error(msg));
            }
        });
    }
}
