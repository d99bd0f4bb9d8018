/*
 * Tests office template records and the files behind them. Templates are saved, refused on a
 * duplicate code, paged with a code filter, and updated by id. Deleting a template also deletes
 * its file over FTP. A local Apache FtpServer on 12121, the port AppTest gives the program, serves
 * a temporary directory to a single vunion user. The second delete runs after that server has
 * stopped.
 */
package io.v.nutz;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Test;
import org.nutz.dao.Cnd;
import org.nutz.lang.util.NutMap;

/** office templates with their files on FTP (SysOfficeTemplateController) */
public class OfficeTemplateTest extends AppTest {

    private static final String T = "/platform/sys/officeTemplate/";

    /**
     * The only user has the given home directory and WritePermission, which the program needs to
     * delete files there.
     */
    private static FtpServer startFtp(Path home) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setPort(12121);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("vunion");
        user.setPassword("vunion");
        user.setHomeDirectory(home.toString());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        server.start();
        return server;
    }

    @Test
    public void templatesArePagedFilteredAndSaved() throws Exception {
        Client c = admin();
        assertTrue(c.get("/platform/sys/officeTemplate").body().contains("<title>Office 模板管理</title>"));
        for (String code : new String[]{"OT1", "OT2", "OT3"}) {
            assertEquals(0, c.call(T + "save", "templateName", "模板" + code, "templateCode", code,
                    "templatePath", "/tpl/" + code + ".docx").getInt("code"));
        }
        assertEquals("模板代码已存在！", c.call(T + "save", "templateName", "重复", "templateCode", "OT1").getString("msg"));

        // templateCode OT matches all three codes, so pages of 2 hold 2 rows, then 1.
        assertEquals(2, rows(c.call(T + "pageData", "pageNumber", "1", "pageSize", "2", "templateCode", "OT")).size());
        assertEquals(1, rows(c.call(T + "pageData", "pageNumber", "2", "pageSize", "2", "templateCode", "OT")).size());
        NutMap ot2 = rows(c.call(T + "pageData", "pageNumber", "1", "pageSize", "2", "templateCode", "OT2")).get(0);
        // Each row carries the name of the user who saved it, here the admin's.
        assertEquals("系统管理员", ot2.getString("username"));

        // Saving with an id updates that row. The row's own code does not count as a duplicate.
        assertEquals(0, c.call(T + "save", "id", ot2.getString("id"), "templateName", "新模板",
                "templateCode", "OT2").getInt("code"));
        assertEquals(Arrays.asList("新模板"), column(c.call(T + "pageData", "templateCode", "OT2"), "templatename"));
    }

    @Test
    public void deleteRemovesTheFileOnFtpOrFailsWhileFtpIsDown() throws Exception {
        Client c = admin();
        Path home = Files.createTempDirectory("ftp");
        Files.createDirectories(home.resolve("tpl"));
        Path file = Files.write(home.resolve("tpl/del.docx"), "x".getBytes());
        // The rows are inserted directly, and each template path matches a sys_file row. Only
        // del.docx exists on disk.
        sql("INSERT INTO sys_file (id, filepath) VALUES ('fDel', '/tpl/del.docx'), ('fDown', '/tpl/down.docx')",
                "INSERT INTO sys_office_template (id, templateCode, templatePath) VALUES ('tDel', 'DEL', '/tpl/del.docx'), ('tDown', 'DOWN', '/tpl/down.docx')");

        FtpServer ftp = startFtp(home);
        // The server stops in finally, so a failed delete cannot leave port 12121 bound for the
        // FTP-down step.
        try {
            assertEquals(0, c.call(T + "delete", "id", "tDel", "templatePath", "/tpl/del.docx").getInt("code"));
        } finally {
            ftp.stop();
        }
        // The delete removed the file from the FTP home, not just the row.
        assertFalse(Files.exists(file));
        assertEquals(0, dao.count("sys_office_template", Cnd.where("id", "=", "tDel")));

        // With FTP down, the delete answers a non-zero code and the row is kept.
        NutMap refused = c.call(T + "delete", "id", "tDown", "templatePath", "/tpl/down.docx");
        assertTrue(refused.getInt("code") != 0);
        assertEquals(1, dao.count("sys_office_template", Cnd.where("id", "=", "tDown")));
    }
}
