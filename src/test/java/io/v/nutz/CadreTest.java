/*
 * Tests union cadre requests from creation to audit. createCadre files a request for a user,
 * union01, a session and a role code. pageData lists requests by union. The audit endpoint grants
 * or withholds the role in sys_user_role. Request ids are read back from union_cadre through the
 * Dao.
 */
package io.v.nutz;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;
import org.nutz.dao.Cnd;

/** union cadre requests (UnionCadreController) and their audit (UnionCadreAuditController) */
public class CadreTest extends AppTest {

    private static String create(Client c, String userId, String roleCode) throws Exception {
        String msg = c.call("/platform/union/cadre/createCadre", "userId", userId, "unionId", "union01", "session", "2026",
                "roleCode", roleCode).getString("msg");
        // On success the request id is fetched by user and role. Otherwise the server's message is
        // returned, so a refusal can be asserted on.
        return msg.equals("system.success") ? dao.fetch("union_cadre", Cnd.where("userId", "=", userId).and("roleId", "=", roleCode)).getString("id") : msg;
    }

    private static int roles(String userId, String roleId) {
        // Counts role grants scoped to union01, the union every request here names.
        return dao.count("sys_user_role", Cnd.where("userId", "=", userId).and("roleId", "=", roleId).and("unionid", "=", "union01"));
    }

    @Test
    public void requestsAreCreatedListedAndRemoved() throws Exception {
        Client c = admin();
        user("cad1");
        // cad1 is moved to a unit of unionC, so listing by unionid unionC finds its requests.
        sql("INSERT INTO sys_union (id, unionname) VALUES ('unionC', '化学分工会')", "UPDATE sys_user SET unitid = 'unitC' WHERE id = 'cad1'",
                "INSERT INTO sys_unit (id, name, unionid) VALUES ('unitC', '化学学院', 'unionC')");
        String head = create(c, "cad1", "gh10"), vice = create(c, "cad1", "gh02");
        // An identical second request is refused.
        assertEquals("此操作重复！", create(c, "cad1", "gh02"));
        String page = "/platform/union/cadre/pageData";
        // The default order puts gh02 before gh10. Ordering by uc.roleId descending reverses it.
        assertEquals(Arrays.asList("gh02", "gh10"), column(c.call(page, "unionid", "unionC"), "roleid"));
        assertEquals(Arrays.asList("校级工会审核中", "校级工会审核中"), column(c.call(page, "unionid", "unionC"), "statename"));
        assertEquals(Arrays.asList("gh10", "gh02"), column(c.call(page, "unionid", "unionC", "pageOrderName", "uc.roleId", "pageOrderBy", "descending"), "roleid"));
        // An unknown union gives an empty page, not an error.
        assertEquals(0, rows(c.call(page, "unionid", "union99")).size());
        c.call("/platform/union/cadre/removeCadre", "id", head);
        assertEquals(Arrays.asList("gh02"), column(c.call(page, "unionid", "unionC"), "roleid"));
    }

    @Test
    public void auditGivesAndTakesRoles() throws Exception {
        Client c = admin();
        user("cad2");
        user("cad3");
        String pass = create(c, "cad2", "gh11"), fail = create(c, "cad3", "gh12");
        String audit = "/platform/union/cadre/audit";
        // Sorting by userId descending puts cad3's request before cad2's.
        assertEquals(Arrays.asList(fail, pass), column(c.call(audit + "/pageData", "pageOrderName", "userId", "pageOrderBy", "desc"), "id"));
        c.call(audit, "ids", pass, "pass", "true");
        c.call(audit, "ids", fail, "pass", "false");
        assertEquals(1, roles("cad2", "gh11"));
        assertEquals(0, roles("cad3", "gh12"));
        // A rejected request stays in union_cadre with a changed audit state.
        assertEquals(1250, dao.fetch("union_cadre", Cnd.where("id", "=", fail)).getInt("auditStateId"));
        // Once both are audited, the queue is empty.
        assertEquals(Arrays.asList(), column(c.call(audit + "/pageData"), "id"));

        // Removing an approved request puts it back in the audit queue. Approving that removal
        // takes the role away and deletes the row.
        c.call("/platform/union/cadre/removeCadre", "id", pass);
        assertEquals(Arrays.asList(pass), column(c.call(audit + "/pageData"), "id"));
        c.call(audit, "ids", pass, "pass", "true");
        assertEquals(0, roles("cad2", "gh11"));
        assertEquals(0, dao.count("union_cadre", Cnd.where("id", "=", pass)));
    }
}
