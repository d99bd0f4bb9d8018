package io.v.nutz.web.commons.filter;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;

import org.nutz.boot.starter.WebFilterFace;
import org.nutz.ioc.impl.PropertiesProxy;

/**
 * cas-client 的一个过滤器, 挂在 /sso/* 上, 排在 Shiro 之后; 参数取自设置 cas.*
 * (ioc/beans.js 声明登录与票据校验两个)
 */
public class CasFilter implements WebFilterFace {

    private final String name;
    private final Filter filter;
    private final int order;
    private final Map<String, String> params = new HashMap<>();

    public CasFilter(String name, Filter filter, int order, PropertiesProxy conf) {
        this.name = name;
        this.filter = filter;
        this.order = order;
        for (String key : conf.keys()) {
            if (key.startsWith("cas.")) {
                // substring(4) drops the four characters of "cas.", so a key cas.foo becomes foo;
                // the values are copied once, at construction.
                params.put(key.substring(4), conf.get(key));
            }
        }
    }

    public String getName() {
        return name;
    }

    public String getPathSpec() {
        return "/sso/*";
    }

    public EnumSet<DispatcherType> getDispatches() {
        // Only REQUEST dispatches are matched, so forwards and includes to /sso paths bypass the
        // filter.
        return EnumSet.of(DispatcherType.REQUEST);
    }

    public Filter getFilter() {
        return filter;
    }

    public Map<String, String> getInitParameters() {
        return params;
    }

    public int getOrder() {
        return order;
    }
}
