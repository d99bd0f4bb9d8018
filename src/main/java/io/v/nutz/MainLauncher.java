/*
 * Starts the NutzBoot application and, when the container creates this bean, prepares the
 * database: it stores app.domain in Globals, creates missing tables for the entity classes in the
 * sys.models package without dropping existing ones, and seeds an empty database from db/init.sql.
 */
package io.v.nutz;

import io.v.nutz.sys.models.Sys_user;
import io.v.nutz.web.commons.base.Globals;

import java.sql.Statement;

import org.nutz.boot.NbApp;
import org.nutz.dao.Dao;
import org.nutz.dao.util.Daos;
import org.nutz.ioc.impl.PropertiesProxy;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Streams;

@IocBean(create = "init")
public class MainLauncher {

    @Inject
    private Dao dao;

    @Inject
    private PropertiesProxy conf;

    /**
     * 建表; 空库时建只由 SQL 读的表并写入初始数据(db/init.sql)
     */
    public void init() {
        Globals.AppDomain = conf.get("app.domain", "");
        Daos.createTablesInPackage(dao, "io.v.nutz.sys.models", false);
        // Seeding runs only while sys_user has no rows, so restarting against a populated database
        // does not rerun the script.
        if (dao.count(Sys_user.class) == 0) {
            String script = Streams.readAndClose(Streams.utf8r(getClass().getResourceAsStream("/db/init.sql")));
            dao.run(conn -> {
                try (Statement st = conn.createStatement()) {
                    // The script is split where a semicolon is followed by optional whitespace and
                    // a newline, so a semicolon inside a line does not split it; blank pieces are
                    // skipped.
                    for (String sql : script.split(";\\s*\n")) {
                        if (!sql.isBlank()) {
                            st.execute(sql);
                        }
                    }
                }
            });
        }
    }

    public static void main(String[] args) {
        new NbApp().setArgs(args).setPrintProcDoc(true).run();
    }
}
