package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The access rules the app's watch and purchase jobs rest on, against the stand-in started in this
 * process: a signed-in user without a subscription gets noAccess and no stream; only a receipt signed
 * with the purchase key grants one.
 */
public class StandInBackendTest {

    private StandInBackend backend;
    private String cookie;

    @Before
    public void setUp() throws Exception {
        backend = StandInBackend.start(0);
        String user = "fan" + System.nanoTime() + "@example.com";
        assertEquals("{\"code\":\"success\"}", call("/secure/register", "username=" + user + "&password=secret1"));
        assertTrue(call("/secure/devicelink", "username=" + user + "&password=secret1").contains("\"hasSubscription\":false"));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void unsubscribedUserGetsNoAccessAndNoStreamButFreeGameStreams() throws Exception {
        assertTrue(call("/service/gamedetail?id=1007", null).contains("\"noAccess\":true"));
        assertTrue(call("/service/programdetail?id=2003", null).contains("\"noAccess\":true"));
        assertEquals("403", call("/service/publishpoint?id=1007&type=game", null));
        assertEquals("403", call("/service/publishpoint?id=2003&type=video", null));

        String path = call("/service/publishpoint?id=1008&type=game", null).replaceAll(".*\"path\":\"([^\"]+)\".*", "$1");
        assertTrue(path.startsWith(backend.getBaseUrl() + "/media/"));
        assertTrue(call(path.substring(backend.getBaseUrl().length()), null).startsWith("#EXTM3U"));
    }

    @Test
    public void onlyASignedReceiptGrantsASubscription() throws Exception {
        String receipt = "{\"orderId\":\"GPA.1\",\"productId\":\"standin.monthly\",\"purchaseTime\":1}";
        String forged = "receipt=" + URLEncoder.encode(receipt, "UTF-8") + "&googleplaysignature="
                + URLEncoder.encode(TestPurchaseKeys.sign(receipt.replace("monthly", "seasonpass")), "UTF-8");
        assertEquals("{\"code\":\"failedorder\"}", call("/secure/purchase", forged));
        assertTrue(call("/service/programdetail?id=2003", null).contains("\"noAccess\":true"));

        String signed = "receipt=" + URLEncoder.encode(receipt, "UTF-8") + "&googleplaysignature="
                + URLEncoder.encode(TestPurchaseKeys.sign(receipt), "UTF-8");
        assertEquals("{\"code\":\"success\"}", call("/secure/purchase", signed));
        assertTrue(call("/service/programdetail?id=2003", null).contains("\"noAccess\":false"));
        assertTrue(call("/service/publishpoint?id=1007&type=game", null).contains("\"path\""));
    }

    /** POSTs the form (GET without one) with the session cookie; answers the body, or the status if not 200. */
    private String call(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.getBaseUrl() + path).openConnection();
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        if (c.getHeaderField("Set-Cookie") != null) {
            cookie = c.getHeaderField("Set-Cookie").split(";")[0];
        }
        if (c.getResponseCode() != 200) {
            return String.valueOf(c.getResponseCode());
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        }
        return body.toString("UTF-8");
    }
}
