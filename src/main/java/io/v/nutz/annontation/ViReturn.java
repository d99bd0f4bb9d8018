package io.v.nutz.annontation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 方法的返回值包装为 Result: Result 原样返回, 其他值(含 null)作为成功的数据;
 * 异常时返回错误, 消息为 errorMsg, 未给出时为异常的消息
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Documented
public @interface ViReturn {

    String errorMsg() default "";
}
