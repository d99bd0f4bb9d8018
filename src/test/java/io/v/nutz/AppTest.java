/*
 * Base class for the HTTP tests. It starts the program once per JVM against a freshly recreated
 * database, then offers helpers that insert rows through the Dao, sign in with a province-app
 * token, and read JSON answers. JUnit runs this class's @BeforeClass before a subclass's own
 * @BeforeClass, so dao is ready when StaffCareTest.records runs. The static app field keeps later
 * test classes from dropping the database and starting a second server. A Client keeps its
 * cookies, so the session made by signIn stays with that client.
 */
package io.v.nutz;

import static org.junit.Assert.*;

import cn.hutool.core.codec.Base64;
import cn.hutool.crypto.digest.MD5;
import cn.hutool.crypto.symmetric.AES;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.nutz.boot.NbApp;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.json.Json;
import org.nutz.lang.util.NutMap;
import org.nutz.mapl.Mapl;

/** Starts the program once, as MainLauncher does, on port 18080 against the database vunion_test made anew. */
public abstract class AppTest {

    protected static final String BASE = "http://localhost:18080";
    protected static NbApp app;
    protected static Dao dao;

    @BeforeClass
    public static void startApp() throws Exception {
        // Later test classes reuse the running program and whatever rows earlier classes left.
        if (app != null) {
            return;
        }
        // Connects to the server without naming a database, so vunion_test can be dropped and
        // recreated. utf8mb4 gives full UTF-8 for the Chinese test data.
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://localhost:3306/", "vunion", "vunion")) {
            c.createStatement().execute("DROP DATABASE IF EXISTS vunion_test");
            c.createStatement().execute("CREATE DATABASE vunion_test DEFAULT CHARSET utf8mb4");
        }
        // Command-line properties override the program's configuration. They set the port, the
        // test database, the FTP port that OfficeTemplateTest's local server listens on, and CAS
        // URLs pointing at the stub that SignInTest starts on 18443.
        app = new NbApp(MainLauncher.class).setAllowCommandLineProperties(true).setArgs(new String[]{
                "--server.port=18080", "--jdbc.url=jdbc:mariadb://localhost:3306/vunion_test?useMysqlMetadata=true",
                "--ftp.port=12121", "--cas.serverName=" + BASE,
                "--cas.casServerLoginUrl=http://localhost:18443/cas/login", "--cas.casServerUrlPrefix=http://localhost:18443/cas"});
        app.start();
        // Waits up to 300 × 200 ms = 60 s for startup before the assertion fails.
        for (int i = 0; i < 300 && !app.isStarted(); i++) {
            Thread.sleep(200);
        }
        assertTrue("program started", app.isStarted());
        dao = app.getAppContext().getIoc().get(Dao.class);
    }

    protected static void sql(String... statements) {
        for (String s : statements) {
            dao.execute(Sqls.create(s));
        }
    }

    /** a user of unit unit01 whose login name and mobile are its id, holding the given roles */
    protected static void user(String id, String... roleIds) {
        // The display name is the id plus _name, so scM gives scM_name. Roles are linked by id,
        // with no unionid.
        dao.execute(Sqls.create("INSERT INTO sys_user (id, loginname, username, mobile, unitid, locked)"
                + " VALUES (@id, @id, @name, @id, 'unit01', 0)").setParam("id", id).setParam("name", id + "_name"));
        for (String roleId : roleIds) {
            dao.execute(Sqls.create("INSERT INTO sys_user_role (userId, roleId) VALUES (@id, @roleId)")
                    .setParam("id", id).setParam("roleId", roleId));
        }
    }

    /** the province app's token */
    protected static String token(String mobile, String idcard) {
        // The token is the JSON of mobile and papersnumber, AES-encrypted under a key from MD5 of
        // a fixed string. The Base64 ciphertext is then Base64-encoded once more.
        AES aes = new AES(MD5.create().digest("YOUR_SECRET_KEY"));
        return Base64.encode(aes.encryptBase64(Json.toJson(new NutMap("mobile", mobile).setv("papersnumber", idcard))));
    }

    protected static Client signIn(String mobile) throws Exception {
        Client client = new Client();
        // idcard may be null. Sign-in counts only if the program redirects to /mobile/index,
        // whether the Location is absolute or relative.
        HttpResponse<String> re = client.get("/platform/provinceOrigin/auth?encrypt=" + enc(token(mobile, null)));
        assertEquals("/mobile/index", re.headers().firstValue("Location").orElse("").replace(BASE, ""));
        return client;
    }

    protected static Client admin() throws Exception {
        return signIn("13800000000");
    }

    protected static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** the rows of a page (data.list) or of a list (data) */
    protected static List<NutMap> rows(NutMap re) {
        return rows(re, path(re));
    }

    /**
     * A plain list under data is used as it stands. Anything else is taken as a page with its rows
     * under data.list.
     */
    private static String path(NutMap re) {
        return re.get("data") instanceof List ? "data" : "data.list";
    }

    protected static List<NutMap> rows(NutMap re, String path) {
        // Mapl.cell follows a dotted path, including indexed steps such as data[0].menuList. The
        // value is written back to JSON and reparsed, so every row becomes a NutMap.
        return Json.fromJsonAsList(NutMap.class, Json.toJson(Mapl.cell(re, path)));
    }

    protected static List<Object> column(NutMap re, String name) {
        return column(re, path(re), name);
    }

    protected static List<Object> column(NutMap re, String path, String name) {
        // A row without the key gives null in the column rather than an error.
        return rows(re, path).stream().map(m -> m.get(name)).collect(Collectors.toList());
    }

    protected static class Client {
        /**
         * Each Client has its own CookieManager, so sessions are not shared between clients.
         * HttpClient's default redirect policy does not follow redirects, which is why tests can
         * see 302 answers.
         */
        final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

        HttpResponse<String> get(String path) throws Exception {
            // Absolute URLs, such as Location headers, are used unchanged.
            return http.send(HttpRequest.newBuilder(URI.create(path.startsWith("http") ? path : BASE + path)).build(),
                    HttpResponse.BodyHandlers.ofString());
        }

        /** sends the name/value pairs and reads the JSON answer */
        NutMap call(String path, String... params) throws Exception {
            // Every pair ends with &, and a call without parameters sends a bare ?. params must
            // come in name/value pairs, or params[i + 1] runs past the end.
            StringBuilder query = new StringBuilder("?");
            for (int i = 0; i < params.length; i += 2) {
                query.append(enc(params[i])).append('=').append(enc(params[i + 1])).append('&');
            }
            HttpResponse<String> re = get(path + query);
            // The body is the assertion message, so a status other than 200 shows what the server
            // answered.
            assertEquals(re.body(), 200, re.statusCode());
            return Json.fromJson(NutMap.class, re.body());
        }
    }
}
