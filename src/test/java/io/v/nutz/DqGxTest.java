/*
 * Tests region and university administration over HTTP. Regions are added under universities
 * inserted directly, then searched, renamed and deleted. The regions helper reads the region rows
 * from data.dq of the data answer. Universities are added, found, renamed and deleted by the
 * signed-in admin. The checks cover duplicate names and units that still point at a university.
 */
package io.v.nutz;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.nutz.lang.util.NutMap;

/** regions and universities (SysDqController, SysGxController) */
public class DqGxTest extends AppTest {

    private static final String GX = "/platform/sys/gx/";

    private static final String DQ = "/platform/sys/dq/";

    @Test
    public void regionsAreAddedSearchedChangedAndDeleted() throws Exception {
        sql("INSERT INTO sys_gx (gxid, gxname) VALUES ('gxA', '甲大学'), ('gxB', '乙大学')");
        // The region endpoints are called on a client without a session, and the test expects them
        // to answer.
        Client c = new Client();
        assertTrue(c.get("/platform/sys/dq").body().contains("<title>地区管理</title>"));
        assertEquals("添加成功", c.call(DQ + "add", "dq_name", "东区", "gx_id", "gxA").getString("msg"));
        assertEquals("添加成功", c.call(DQ + "add", "dq_name", "西区", "gx_id", "gxB").getString("msg"));
        // A 300-character name is refused with 添加失败.
        assertEquals("添加失败", c.call(DQ + "add", "dq_name", "长".repeat(300)).getString("msg"));

        // data answers with the matching regions under data.dq, each joined to its university's
        // name, and with all universities under data.gx.
        NutMap east = c.call(DQ + "data", "searchKeyword", "东");
        assertEquals(0, east.getInt("code"));
        List<NutMap> dq = rows(east, "data.dq");
        assertEquals(1, dq.size());
        assertEquals("甲大学", dq.get(0).getString("gxname"));
        assertTrue(column(east, "data.gx", "gxname").containsAll(Arrays.asList("甲大学", "乙大学")));
        // searchName carries a university id here. gxB has only 西区, so its first row is that
        // region.
        String westId = regions(c, "searchName", "gxB").get(0).getString("dq_id");

        assertEquals("修改成功", c.call(DQ + "upd", "dq_id", westId, "dq_name", "北区", "gx_id", "gxB").getString("msg"));
        assertEquals("北区", regions(c, "searchName", "gxB").get(0).getString("dq_name"));
        assertEquals("删除成功", c.call(DQ + "del", "dq_id", westId).getString("msg"));
        assertTrue(regions(c, "searchName", "gxB").isEmpty());
    }

    private static List<NutMap> regions(Client c, String... search) throws Exception {
        return rows(c.call(DQ + "data", search), "data.dq");
    }

    @Test
    public void universitiesAreManagedBySignedInUsers() throws Exception {
        Client c = admin();
        assertTrue(c.get("/platform/sys/gx").body().contains("<title>高校管理</title>"));
        assertEquals(0, c.call(GX + "addDo", "gxname", "丙大学").getInt("code"));
        assertEquals(0, c.call(GX + "addDo", "gxname", "戊大学").getInt("code"));
        NutMap found = rows(c.call(GX + "data", "searchName", "gxname", "searchKeyword", "丙")).get(0);
        // opBy records who added the university, here the admin.
        assertEquals("admin", found.getString("opBy"));
        String id = found.getString("gxid");
        assertEquals("丙大学", c.call(GX + "edit/" + id).getAs("data", NutMap.class).getString("gxname"));

        // Renaming to another university's name is refused.
        assertEquals("高校名称已经存在！", c.call(GX + "editDo", "gxid", id, "gxname", "戊大学").getString("msg"));
        assertEquals(0, c.call(GX + "editDo", "gxid", id, "gxname", "丁大学").getInt("code"));
        List<Object> names = column(c.call(GX + "data"), "gxname");
        assertTrue(names.contains("丁大学") && !names.contains("丙大学"));

        // A unit pointing at the university blocks its deletion until the unit is gone.
        sql("INSERT INTO sys_unit (id, name, gxid) VALUES ('unitD', '丁大学机关', '" + id + "')");
        assertEquals("当前高校下有单位数据存在，不能删除！", c.call(GX + "delete/" + id).getString("msg"));
        sql("DELETE FROM sys_unit WHERE id = 'unitD'");
        assertEquals(0, c.call(GX + "delete/" + id).getInt("code"));
        List<Object> ids = column(c.call(GX + "data"), "gxid");
        // The university list comes back in ascending gxid order.
        assertEquals(ids.stream().sorted().collect(Collectors.toList()), ids);
    }
}
