/*
 * Checks the care counts and the timeline for user sc1. The expected values are worked out from
 * the rows records inserts once for the class, so changing one row changes several assertions.
 * sc2's condolence row must never show up in sc1's results. The year is taken from the clock, so
 * @y and @p move with it.
 */
package io.v.nutz;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.nutz.dao.Sqls;
import org.nutz.lang.util.NutMap;

/** staff care data (StaffCareDataCon): sc1's records over this year (@y) and last year (@p); sc2's are noise */
public class StaffCareTest extends AppTest {

    private static final int Y = Calendar.getInstance().get(Calendar.YEAR);
    private static final String S = "/platform/caredata/staff/";

    @BeforeClass
    public static void records() {
        user("sc1");
        // The values are given by position, so each statement depends on its table's column order.
        // Both hd_wm_sbxx rows share the id sc_h1.
        for (String s : new String[]{
                "INSERT INTO condolence VALUES ('sc_c1', CONCAT(@y, '-02-01'), 'sc1'), ('sc_c2', CONCAT(@p, '-02-01'), 'sc1'), ('sc_c3', CONCAT(@p, '-06-01'), 'sc1'), ('sc_c4', CONCAT(@y, '-02-01'), 'sc2')",
                "INSERT INTO zgfw_knbf VALUES ('sc_k1', CONCAT(@y, '-03-01'), 'sc1')",
                "INSERT INTO fw_rxdj VALUES ('sc_r1', CONCAT(@p, '-07-01'), 'sc1', @p)",
                "INSERT INTO proposal_info VALUES ('sc_p1', 'sc1', CONCAT(@y, '-04-01'))",
                "INSERT INTO activity_school VALUES ('sc_a1', CONCAT(@y, '-05-01'))",
                "INSERT INTO activity_school_apply VALUES ('sc_a1', 'sc1')",
                "INSERT INTO hd_wm_sbxx VALUES ('sc_h1', 'sc1', CONCAT(@y, '-05-02')), ('sc_h1', 'sc1', CONCAT(@y, '-05-03'))",
                "INSERT INTO hd_ca_sbxx VALUES ('sc_h2', 'sc1', CONCAT(@p, '-05-02'))",
                "INSERT INTO activity_bx VALUES ('sc_b1', 'sc1', CONCAT(@p, '-08-01'))"}) {
            dao.execute(Sqls.create(s).setParam("y", "" + Y).setParam("p", "" + (Y - 1)));
        }
    }

    @Test
    public void countsByYearAndInAll() throws Exception {
        Client c = admin();
        Map<String, Object> counts = new LinkedHashMap<>();
        // yearnum 2 asks for this year and last. Each key joins a year and a type.
        for (NutMap m : rows(c.call(S + "getNumByYear", "userid", "sc1", "yearnum", "2"))) {
            counts.put(m.getInt("year") + m.getString("type"), m.getInt("value"));
        }
        // Twelve values, one for each year and type pair, in the order the rows arrive.
        assertEquals(Arrays.asList(2, 0, 1, 0, 1, 1, 1, 1, 0, 1, 2, 0), Arrays.asList(counts.values().toArray()));
        NutMap both = c.call(S + "getYearNumAndAllNum", "userid", "sc1").getAs("data", NutMap.class);
        // now_year counts this year only. The two hd_wm_sbxx rows both count, giving hd 2. all
        // adds last year's rows: zgww 1 + 2 = 3, hd 2 + 1 = 3.
        assertEquals(new NutMap("zgww", 1).setv("knbf", 1).setv("znrx", 0).setv("ta", 1).setv("hd", 2).setv("jfbx", 0), both.get("now_year"));
        assertEquals(new NutMap("zgww", 3).setv("knbf", 1).setv("znrx", 1).setv("ta", 1).setv("hd", 3).setv("jfbx", 1), both.get("all"));
    }

    @Test
    public void timeLineInOrderByTypeAndTime() throws Exception {
        Client c = admin();
        // With no filter, sc1's eight entries run newest first. This year's go 05-01, 04-01,
        // 03-01, 02-01, then last year's 08-01, 07-01, 06-01, 02-01. The hd_wm_sbxx and hd_ca_sbxx
        // rows are not on the timeline.
        assertEquals(Arrays.asList("xhd", "ta", "knbf", "zgww", "yybx", "znrx", "zgww", "zgww"), column(c.call(S + "timeLine", "userid", "sc1"), "type"));
        // Filtered to zgww and oldest first: last year's 02-01 (sc_c2), then 06-01 (sc_c3), then
        // this year's 02-01 (sc_c1).
        assertEquals(Arrays.asList("sc_c2", "sc_c3", "sc_c1"), column(c.call(S + "timeLine", "userid", "sc1", "type", "zgww", "desc", "false"), "id"));
        // The date range keeps only this year's entries, oldest first.
        assertEquals(Arrays.asList("sc_c1", "sc_k1", "sc_p1", "sc_a1"),
                column(c.call(S + "timeLine", "userid", "sc1", "desc", "false", "startTime", Y + "-01-01", "endTime", Y + "-12-31"), "id"));
    }

    @Test
    public void usersFoundByNameAndUnionManagersSeeTheirUnionsOnly() throws Exception {
        // The users are inserted directly, so scA belongs to unionS through unitS and scB to
        // unit01.
        sql("INSERT INTO sys_role (id, name, code) VALUES ('roleH04', '分工会主席', 'H04')",
                "INSERT INTO sys_union (id, unionname) VALUES ('unionS', '物理分工会')", "INSERT INTO sys_unit (id, name, unionid) VALUES ('unitS', '物理学院', 'unionS')",
                "INSERT INTO sys_user (id, loginname, username, unitid) VALUES ('scA', 'scA', '关怀甲', 'unitS'), ('scB', 'scB', '关怀乙', 'unit01')");
        user("scM", "roleH04");
        // scM's role is recorded a second time against unionS, and the manager's view is expected
        // to follow that union.
        sql("INSERT INTO sys_user_role (userId, roleId, unionid) VALUES ('scM', 'roleH04', 'unionS')");
        assertEquals(new HashSet<>(Arrays.asList("scA", "scB")), new HashSet<>(column(admin().call(S + "queryUser", "key", "关怀"), "id")));
        Client manager = signIn("scM");
        // The manager's request for a timeline is answered with a redirect, even for scA in
        // unionS.
        assertEquals(302, manager.get(S + "timeLine?userid=scA").statusCode());
        List<NutMap> seen = rows(manager.call(S + "queryUser", "key", "关怀"));
        assertEquals(1, seen.size());
        assertEquals(Arrays.asList("scA", "物理学院", "物理分工会"), Arrays.asList(seen.get(0).get("id"), seen.get(0).get("unitname"), seen.get(0).get("unionname")));
        // initUser returns the signed-in user's own record.
        assertEquals("scM_name", manager.call(S + "initUser").getAs("data", NutMap.class).getString("username"));
    }
}
