package io.v.nutz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.Test;
import org.nutz.lang.util.NutMap;

/** @ViReturn's three outcomes and @SLog, through real actions */
public class ViReturnTest extends AppTest {

    @Test
    public void valuesAndResultsAnswerAsResults() throws Exception {
        Client c = admin();
        sql("INSERT INTO sys_gdh (id, year, js, cs, open, name) VALUES ('vr1', 2020, '9', '9', 1, '9届9次工代会')");
        NutMap one = c.call("/platform/sys/gdh/jc/findOne", "id", "vr1");
        assertEquals(0, one.getInt("code"));
        assertEquals("9届9次工代会", one.getAs("data", NutMap.class).getString("name"));
        NutMap none = c.call("/platform/sys/gdh/jc/open", "id", "vr1", "open", "false");
        assertEquals(0, none.getInt("code"));
        assertNull(none.get("data"));
        // a Result that the action returns goes out as it is, not wrapped again
        assertTrue(c.call("/platform/sys/appMenu/menuList", "moduleId", "none").get("data") instanceof List);
    }

    @Test
    public void exceptionsAnswerAsErrors() throws Exception {
        Client c = admin();
        assertEquals(0, c.call("/platform/sys/gdh/jc/doAdd", "year", "2021", "js", "8", "cs", "1").getInt("code"));
        NutMap repeat = c.call("/platform/sys/gdh/jc/doAdd", "year", "2021", "js", "8", "cs", "1");
        assertTrue(repeat.getInt("code") != 0);
        assertEquals("已存在相同届次", repeat.getString("msg"));
        NutMap unknownRole = c.call("/platform/sys/gdh/ghwyh/addCy", "gdhid", "vr1", "roleid", "nope", "users", "admin");
        assertTrue(unknownRole.getInt("code") != 0);
        assertEquals("角色不存在", unknownRole.getString("msg"));
    }

    @Test
    public void slogRecordsTagNameAndUser() throws Exception {
        Client c = admin();
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true, "UTF-8"));
        try {
            c.call("/platform/sys/gx/addDo", "gxname", "日志大学");
        } finally {
            System.setErr(err);
        }
        assertTrue(out.toString("UTF-8"), out.toString("UTF-8").contains("[新建高校] 高校名称:日志大学 (uid=admin)"));
    }
}
