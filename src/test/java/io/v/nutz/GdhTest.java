/*
 * Tests congress sessions and their committee members. Sessions are told apart by js and cs, and
 * sessionId reads an id back by those two. For each committee route the same steps run against one
 * session: list the roles and candidate users, add both users with the first role, move one user
 * to the second role, and remove the other. The last test checks that a role granted through
 * membership applies to a user who is already signed in.
 */
package io.v.nutz;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.nutz.lang.util.NutMap;

/** union congress sessions (SysGdhJcCon) and their four committees (SysGhwyhCon, SysJfscwyhCon, SysNjzgwyhCon, SysZytjwyhCon) */
public class GdhTest extends AppTest {

    private static final String JC = "/platform/sys/gdh/jc/";

    private static String sessionId(Client c, String js, String cs) throws Exception {
        return rows(c.call(JC + "pageData", "js", js, "cs", cs)).get(0).getString("id");
    }

    @Test
    public void sessionsAreAddedEditedOpenedAndPaged() throws Exception {
        Client c = admin();
        assertTrue(c.get("/platform/sys/gdh/jc").body().contains("<title>工代会届次管理</title>"));
        // The session name is built from js and cs, for example 30届1次工代会.
        assertEquals(0, c.call(JC + "doAdd", "year", "2030", "js", "30", "cs", "1").getInt("code"));
        Thread.sleep(1100); // create_time is kept to the second
        assertEquals(0, c.call(JC + "doAdd", "year", "2031", "js", "31", "cs", "1").getInt("code"));
        // The year differs but js and cs repeat, and that is still refused, so uniqueness rests on
        // js and cs.
        assertEquals("已存在相同届次", c.call(JC + "doAdd", "year", "2032", "js", "30", "cs", "1").getString("msg"));

        NutMap y2030 = rows(c.call(JC + "pageData", "year", "2030")).get(0);
        assertEquals("30届1次工代会", y2030.getString("name"));
        // A new session starts open.
        assertEquals(true, y2030.get("open"));
        // The default order is newest created first, which the sleep above makes distinct. Years
        // come back as numbers, so indexOf looks for ints.
        List<Object> newestFirst = column(c.call(JC + "pageData", "pageSize", "50"), "year");
        assertTrue(newestFirst.indexOf(2031) < newestFirst.indexOf(2030));
        List<Object> ascending = column(c.call(JC + "pageData", "pageSize", "50", "pageOrderName", "year", "pageOrderBy", "ascending"), "year");
        assertTrue(ascending.indexOf(2030) < ascending.indexOf(2031));

        String id = sessionId(c, "31", "1");
        // Taking another session's js and cs is refused. Keeping the session's own js and cs
        // passes, and so does changing cs to 2.
        assertEquals("已存在相同届次", c.call(JC + "doEdit", "id", id, "year", "2031", "js", "30", "cs", "1").getString("msg"));
        assertEquals(0, c.call(JC + "doEdit", "id", id, "year", "2031", "js", "31", "cs", "1").getInt("code"));
        assertEquals(0, c.call(JC + "doEdit", "id", id, "year", "2031", "js", "31", "cs", "2").getInt("code"));
        assertEquals("31届2次工代会", c.call(JC + "findOne", "id", id).getAs("data", NutMap.class).getString("name"));
        // open answers without data.
        assertEquals(null, c.call(JC + "open", "id", id, "open", "false").get("data"));
        assertEquals(false, c.call(JC + "findOne", "id", id).getAs("data", NutMap.class).get("open"));
    }

    @Test
    public void committeeMembersAreAddedMovedAndRemoved() throws Exception {
        Client c = admin();
        c.call(JC + "doAdd", "year", "2040", "js", "40", "cs", "1");
        String gdh = sessionId(c, "40", "1");
        for (String route : new String[]{"ghwyh", "jfscwyh", "njzgwyh", "zytjwyh"}) {
            String base = "/platform/sys/gdh/" + route + "/", u1 = route + "1", u2 = route + "2";
            user(u1);
            user(u2);
            assertEquals(200, c.get(base).statusCode());
            List<Object> roles = column(c.call(base + "getRoles"), "id");
            // Querying with the route name finds exactly the two new users, whose login names
            // start with it.
            assertEquals(new HashSet<>(Arrays.asList(u1, u2)), new HashSet<>(column(c.call(base + "queryUser", "gdhid", gdh, "query", route), "loginname")));

            assertEquals(0, c.call(base + "addCy", "gdhid", gdh, "roleid", (String) roles.get(0), "users", u1 + "," + u2).getInt("code"));
            assertEquals(new HashSet<>(Arrays.asList(u1, u2)), new HashSet<>(column(c.call(base + "pageData", "gdhid", gdh, "pageSize", "10"), "loginname")));

            // changeRole moves u1 from roles[0] to roles[1], so filtering pageData by roles[1]
            // finds only u1. At least two roles are needed.
            assertEquals(0, c.call(base + "changeRole", "userid", u1, "roleid", (String) roles.get(1), "gdhid", gdh).getInt("code"));
            assertEquals(Arrays.asList(u1), column(c.call(base + "pageData", "gdhid", gdh, "roleid", (String) roles.get(1)), "loginname"));
            assertEquals(0, c.call(base + "del", "userid", u2, "roleid", (String) roles.get(0), "gdhid", gdh).getInt("code"));
            assertEquals(Arrays.asList(u1), column(c.call(base + "pageData", "gdhid", gdh), "loginname"));
            // A role outside this committee is refused with 角色不存在.
            assertEquals("角色不存在", c.call(base + "changeRole", "userid", u1, "roleid", "sysadmin", "gdhid", gdh).getString("msg"));
        }
        // Closing the session hides its members from pageData.
        c.call(JC + "open", "id", gdh, "open", "false");
        assertTrue(rows(c.call("/platform/sys/gdh/ghwyh/pageData", "gdhid", gdh)).isEmpty());
    }

    @Test
    public void aNewMembersRolesApplyAtOnce() throws Exception {
        // The role is given the menu gdhJc, which the test expects to guard /platform/sys/gdh/jc.
        sql("INSERT INTO sys_role_menu (roleId, menuId) VALUES ('26fa82e6f7dd4641aa1655d9fa5c875a', 'gdhJc')");
        user("member");
        Client member = signIn("member");
        // Without that role, member is redirected away.
        assertEquals(302, member.get("/platform/sys/gdh/jc").statusCode());
        Client c = admin();
        c.call(JC + "doAdd", "year", "2050", "js", "50", "cs", "1");
        c.call("/platform/sys/gdh/ghwyh/addCy", "gdhid", sessionId(c, "50", "1"), "roleid", "26fa82e6f7dd4641aa1655d9fa5c875a", "users", "member");
        // The same client, without signing in again, now gets 200, so the new role applies to the
        // existing session.
        assertEquals(200, member.get("/platform/sys/gdh/jc").statusCode());
    }
}
