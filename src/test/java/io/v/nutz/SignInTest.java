/*
 * Tests the three ways in: CAS single sign-on against a Python stub, province-app tokens, and the
 * permission guards on actions. startCas launches the stub as a child process before the tests,
 * and stopCas ends it after them. casSignIn walks the redirect chain by hand through follow,
 * because Client does not follow redirects.
 */
package io.v.nutz;

import static org.junit.Assert.*;

import java.io.File;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** CAS single sign-on (CasController), province app sign-in (SysProvinceLoginController), Shiro guards */
public class SignInTest extends AppTest {

    private static Process cas;

    @BeforeClass
    public static void startCas() throws Exception {
        cas = new ProcessBuilder("python3", "stubs/cas_server.py", "18443").directory(new File(".")).inheritIO().start();
        // Polls the port every 100 ms, up to 50 tries, about 5 s. If the port never opens, the
        // tests go on and fail at the first CAS request.
        for (int i = 0; i < 50; i++) {
            try (Socket s = new Socket("localhost", 18443)) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopCas() {
        cas.destroy();
    }

    /** follows the redirects from the program to the CAS form, signs in there and follows back */
    private static HttpResponse<String> casSignIn(Client c, String loginName) throws Exception {
        HttpResponse<String> re = follow(c, c.get("/sso/login?redirect=/platform/sys/gx/data"));
        // The stub's form carries the service URL in a field. &amp; is turned back into & before
        // the URL is posted again.
        Matcher m = Pattern.compile("name=\"service\" value=\"([^\"]+)\"").matcher(re.body());
        assertTrue(re.body(), m.find());
        HttpRequest post = HttpRequest.newBuilder(URI.create("http://localhost:18443/cas/login"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("username=" + loginName + "&service=" + enc(m.group(1).replace("&amp;", "&"))))
                .build();
        return follow(c, c.http.send(post, HttpResponse.BodyHandlers.ofString()));
    }

    private static HttpResponse<String> follow(Client c, HttpResponse<String> re) throws Exception {
        // Only 302 is followed; any other status ends the loop.
        while (re.statusCode() == 302) {
            re = c.get(re.headers().firstValue("Location").get());
        }
        return re;
    }

    @Test
    public void casSignsInKnownUsersAndRefusesUnknownOnes() throws Exception {
        Client c = new Client();
        HttpResponse<String> re = casSignIn(c, "admin");
        // After sign-in, the chain ends at the page first asked for, which answers code 0.
        assertEquals(BASE + "/platform/sys/gx/data", re.uri().toString());
        assertTrue(re.body(), re.body().startsWith("{\"code\":0"));

        re = casSignIn(new Client(), "nobody");
        // A login name unknown to the program ends at the UnknownAccountError page.
        assertEquals("/platform/home/UnknownAccountError", re.uri().getPath());
    }

    @Test
    public void provinceTokenSignsInByMobileOrIdCard() throws Exception {
        user("p1");
        // p1 loses its mobile and gains an id card, so the token with mobile none can match only
        // by id card.
        sql("UPDATE sys_user SET idcard = 'ID-P2', mobile = NULL WHERE id = 'p1'");
        user("p3");
        sql("UPDATE sys_user SET locked = 1 WHERE id = 'p3'");
        Client c = new Client();
        HttpResponse<String> re = c.get("/platform/provinceOrigin/auth?encrypt=" + enc(token("none", "ID-P2")));
        assertEquals("/mobile/index", URI.create(re.headers().firstValue("Location").get()).getPath());
        // initUser shows that the session belongs to p1.
        assertEquals("p1", c.call("/platform/caredata/staff/initUser").getAs("data", java.util.Map.class).get("id"));

        // A locked user's token and a fixed literal that token() did not make both end at
        // /platform/home/500.
        for (String bad : new String[]{enc(token("p3", "x")), "bm90LWEtdG9rZW4="}) {
            re = new Client().get("/platform/provinceOrigin/auth?encrypt=" + bad);
            assertEquals("/platform/home/500", URI.create(re.headers().firstValue("Location").get()).getPath());
        }
    }

    @Test
    public void guardedActionsNeedSignInAndPermission() throws Exception {
        for (String guarded : new String[]{"/platform/sys/gx", "/platform/sys/gdh/jc/pageData"}) { // by method, by class
            // Without a session, both paths redirect to the CAS login.
            assertEquals(BASE + "/sso/login", new Client().get(guarded).headers().firstValue("Location").get());
        }
        user("p4");
        // p4 is signed in but has no roles, so it is sent to the 403 page. addDo is refused with a
        // redirect as well.
        HttpResponse<String> refused = signIn("p4").get("/platform/sys/gx");
        assertEquals(302, refused.statusCode());
        assertEquals(BASE + "/platform/home/403", refused.headers().firstValue("Location").get());
        assertEquals(302, signIn("p4").get("/platform/sys/gx/addDo").statusCode());
        assertEquals(200, admin().get("/platform/sys/gx").statusCode());
    }
}
