/*
 * Drives the app-menu and quick-entry endpoints over HTTP and checks the JSON they return. Each
 * test builds its own modules, menus and users, either through the endpoints or through the
 * AppTest helpers. The names differ from test to test, so rows left behind in the shared database
 * do not get in the way. moduleId turns a module name into its id by reading moduleList. menu
 * saves one enabled menu and asserts that the save answers code 0.
 */
package io.v.nutz;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.nutz.lang.util.NutMap;

/** app modules and menus (SysAppMenuController), the user's quick entries (AgendaController) */
public class AppMenuTest extends AppTest {

    private static final String M = "/platform/sys/appMenu/";

    /**
     * Takes the first module whose moduleName matches. get() throws NoSuchElementException when
     * there is none, so the module must be saved first.
     */
    private static String moduleId(Client c, String name) throws Exception {
        return rows(c.call(M + "moduleList")).stream()
                .filter(m -> name.equals(m.getString("moduleName"))).findFirst().get().getString("id");
    }

    /**
     * Every menu saved here is enabled and carries one role, which appMenus later matches against
     * the signed-in user's roles.
     */
    private static void menu(Client c, String moduleId, String name, int order, String role) throws Exception {
        assertEquals(0, c.call(M + "saveMenu", "appMenu.moduleId", moduleId, "appMenu.menuName", name,
                "appMenu.orderNum", "" + order, "appMenu.enable", "true", "appMenu.menuRoles", role).getInt("code"));
    }

    @Test
    public void modulesAndMenusAreManaged() throws Exception {
        Client c = admin();
        assertTrue(c.get("/platform/sys/appMenu").body().contains("<title>App 菜单管理</title>"));
        // Orders 20 and 10 mean that 管理乙, though saved second, must list before 管理甲, so moduleList
        // sorts by orderNum rather than by insertion.
        c.call(M + "saveModule", "moduleName", "管理甲", "orderNum", "20");
        c.call(M + "saveModule", "moduleName", "管理乙", "orderNum", "10");
        // A second save with a name already taken is refused with that message and adds no module.
        assertEquals("模块名称已存在！", c.call(M + "saveModule", "moduleName", "管理甲").getString("msg"));
        String a = moduleId(c, "管理甲"), b = moduleId(c, "管理乙");
        List<Object> names = column(c.call(M + "moduleList"), "moduleName");
        assertTrue(names.indexOf("管理乙") < names.indexOf("管理甲"));
        c.call(M + "updateModule", "id", b, "moduleName", "管理丙", "orderNum", "30");
        assertTrue(column(c.call(M + "moduleList"), "moduleName").contains("管理丙"));
        // The roles list must already be in case-insensitive code order, so it is compared with a
        // sorted copy of itself.
        List<Object> codes = column(c.call(M + "roles"), "code");
        assertEquals(codes.stream().map(String::valueOf).sorted(String.CASE_INSENSITIVE_ORDER).collect(java.util.stream.Collectors.toList()), codes);

        menu(c, a, "请假菜单", 1, "gh05");
        menu(c, a, "报销菜单", 2, "gh06");
        menu(c, b, "其他", 1, "gh07");
        // Both menus of module a contain 菜单, while 其他 belongs to module b and is left out by
        // moduleId. The rows come back in orderNum order 1, 2.
        NutMap found = c.call(M + "menuList", "moduleId", a, "menuName", "菜单");
        assertEquals(Arrays.asList("请假菜单", "报销菜单"), column(found, "menuName"));
        List<Object> ids = column(found, "menuId");

        // sortMenus takes the menu ids in the wanted order, here reversed, so 报销菜单 lists first
        // afterwards.
        c.call(M + "sortMenus", "moduleId", a, "menuIds", ids.get(1) + "," + ids.get(0));
        assertEquals(Arrays.asList("报销菜单", "请假菜单"), column(c.call(M + "menuList", "moduleId", a), "menuName"));
        // The renamed menu, now with orderNum 5, still lists after 报销菜单.
        c.call(M + "updateMenu", "appMenu.menuId", (String) ids.get(0), "appMenu.moduleId", a,
                "appMenu.menuName", "休假菜单", "appMenu.orderNum", "5", "appMenu.enable", "true");
        assertEquals(Arrays.asList("报销菜单", "休假菜单"), column(c.call(M + "menuList", "moduleId", a), "menuName"));
        c.call(M + "delMenu", "id", (String) ids.get(1));
        assertEquals(Arrays.asList("休假菜单"), column(c.call(M + "menuList", "moduleId", a), "menuName"));

        // Deleting a module takes its menus with it, as the empty menuList for a shows.
        c.call(M + "delModule", "id", a);
        assertTrue(rows(c.call(M + "menuList", "moduleId", a)).isEmpty());
        assertTrue(!column(c.call(M + "moduleList"), "moduleName").contains("管理甲"));
    }

    @Test
    public void appMenusFollowTheUsersRoles() throws Exception {
        Client c = admin();
        c.call(M + "saveModule", "moduleName", "角色模块一", "orderNum", "1");
        c.call(M + "saveModule", "moduleName", "角色模块二", "orderNum", "2");
        String one = moduleId(c, "角色模块一"), two = moduleId(c, "角色模块二");
        menu(c, one, "甲菜单", 1, "gh08");
        menu(c, one, "乙菜单", 2, "gh09");
        menu(c, two, "丙菜单", 1, "gh09");
        // am1 holds only gh08, the role of 甲菜单. appMenus should therefore give module one with
        // that single menu, and hide module two, whose only menu needs gh09.
        user("am1", "gh08");

        NutMap mine = signIn("am1").call(M + "appMenus");
        assertEquals(Arrays.asList("角色模块一"), column(mine, "moduleName"));
        assertEquals(Arrays.asList("甲菜单"), column(mine, "data[0].menuList", "menuName"));
        // The admin sees both modules.
        List<Object> all = column(c.call(M + "appMenus"), "moduleName");
        assertTrue(all.containsAll(Arrays.asList("角色模块一", "角色模块二")));
    }

    @Test
    public void quickEntriesFollowTheUsersMenus() throws Exception {
        // A role, a menu pointing at a proposal page, and the link between them are inserted
        // directly. qe1 holds that role and should get exactly one quick entry, labelled with the
        // menu name. qe2 has no roles and gets none.
        sql("INSERT INTO sys_role (id, name, code) VALUES ('qeRole', '提案人', 'qe01')",
                "INSERT INTO sys_menu (id, name, href) VALUES ('qeMenu', '撰写提案', '/platform/proposal/transact/writeproposal')",
                "INSERT INTO sys_role_menu (roleId, menuId) VALUES ('qeRole', 'qeMenu')");
        user("qe1", "qeRole");
        user("qe2");
        assertEquals(Arrays.asList("撰写提案"), column(signIn("qe1").call("/platfotm/agenda/getQuickentry"), "label"));
        assertTrue(rows(signIn("qe2").call("/platfotm/agenda/getQuickentry")).isEmpty());
    }
}
