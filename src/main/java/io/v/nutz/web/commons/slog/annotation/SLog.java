/*
 * Read at run time by SLogAopConfigure, which logs only when the method returns without throwing.
 */
package io.v.nutz.web.commons.slog.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 操作成功后记入日志: tag 为操作名, msg 为内容模板, 可用 ${args[0].xxx} 引用方法的参数
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Documented
public @interface SLog {

    String tag();

    String msg() default "";
}
