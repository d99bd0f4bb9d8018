/*
 * Captures standard error while an admin client calls an endpoint, then asserts the captured text
 * contains a log line with the tag, the entered name and the user id.
 */
package io.v.nutz;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** @SLog; @ViReturn's outcomes are asserted through the actions of GdhTest, AppMenuTest and OfficeTemplateTest */
public class ViReturnTest extends AppTest {

    @Test
    public void slogRecordsTagNameAndUser() throws Exception {
        Client c = admin();
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream is encoded as UTF-8 so the non-ASCII name can be decoded with the same
        // charset at the assertion.
        System.setErr(new PrintStream(out, true, "UTF-8"));
        try {
            c.call("/platform/sys/gx/addDo", "gxname", "日志大学");
        } finally {
            // Restoring in finally keeps later tests writing to the real stderr even if the call
            // throws.
            System.setErr(err);
        }
        assertTrue(out.toString("UTF-8"), out.toString("UTF-8").contains("[新建高校] 高校名称:日志大学 (uid=admin)"));
    }
}
