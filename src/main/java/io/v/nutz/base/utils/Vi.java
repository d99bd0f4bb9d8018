/*
 * Builds an SQL IN list of the union ids that the logged-in user holds in sys_user_role.
 */
package io.v.nutz.base.utils;

import java.util.List;

import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean
public class Vi {

    @Inject
    private Dao dao;

    /**
     * 当前用户所管理的工会, 形如 ('id1','id2'), 可直接用于 SQL 的 in
     */
    public String getMangeUnionStr() {
        Sql sql = Sqls.create("SELECT DISTINCT unionid FROM sys_user_role WHERE userId = @userId AND unionid IS NOT NULL")
                .setCallback(Sqls.callback.strList()).setParam("userId", StringUtil.getPlatformUid());
        List<String> ids = dao.execute(sql).getList(String.class);
        // Starting with an empty-string literal keeps the list valid SQL when the user has no
        // unions; ids a and b give ('','a','b').
        StringBuilder sb = new StringBuilder("(''");
        for (String id : ids) {
            // Each id is escaped before it is quoted.
            sb.append(",'").append(Sqls.escapeSqlFieldValue(id)).append('\'');
        }
        return sb.append(')').toString();
    }
}
