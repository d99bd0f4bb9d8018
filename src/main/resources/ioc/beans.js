var ioc = {
    // 按 SQL 查询的通用服务
    baseService : {
        type : "io.v.nutz.base.service.SimpleService",
        args : [ { refer : "dao" } ]
    },
    // CAS 登录: 先转往 CAS 登录, 再校验返回的票据, 断言存入会话
    casAuthenticationFilter : {
        type : "io.v.nutz.web.commons.filter.CasFilter",
        args : [ "casAuthentication", { type : "org.jasig.cas.client.authentication.AuthenticationFilter" }, 40, { refer : "conf" } ]
    },
    casValidationFilter : {
        type : "io.v.nutz.web.commons.filter.CasFilter",
        args : [ "casValidation", { type : "org.jasig.cas.client.validation.Cas20ProxyReceivingTicketValidationFilter" }, 41, { refer : "conf" } ]
    }
};
