package apps.slowhand.sanjiv.securewifiy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Starts the server stand-in of stubs/, plays the phone's SMS network and waits on the app's tasks. */
class TestSupport {

    /** The stand-in, running while a test class runs. */
    static ExternalResource server() {
        return new ExternalResource() {
            Process server;

            @Override
            protected void before() throws Exception {
                server = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                        "stubs/HotspotServer.java").redirectErrorStream(true)
                        .redirectOutput(new File("target/server.log")).start();
                long deadline = System.currentTimeMillis() + 60000;
                while (true) {
                    try (Socket s = new Socket("localhost", 18080)) {
                        return;
                    } catch (Exception notYet) {
                        if (System.currentTimeMillis() > deadline) throw notYet;
                        Thread.sleep(200);
                    }
                }
            }

            @Override
            protected void after() {
                server.destroy();
                server.onExit().join();
            }
        };
    }

    /** The server's answer to a call for the device, made as the app makes its calls, or null when it refuses it. */
    static String call(String path, String deviceId) {
        try {
            HttpURLConnection conn = new HttpConnector(RuntimeEnvironment.getApplication()).post(path, "device_id", deviceId);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Delivers an SMS to the app as the platform does: an SMS_RECEIVED broadcast of a 3GPP PDU. */
    static void deliverSms(String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no SMSC
        pdu.write(0x04); // SMS-DELIVER
        String from = "56789";
        pdu.write(from.length());
        pdu.write(0x91);
        String digits = from + "F";
        for (int i = 0; i < from.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0x00); // protocol id
        pdu.write(0x08); // UCS-2
        pdu.writeBytes(new byte[]{0x62, 0x21, 0x61, 0x11, 0x00, 0x00, 0x00});
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(text.length);
        pdu.writeBytes(text);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[]{pdu.toByteArray()});
        intent.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; the app's tasks run on their own threads. */
    static void waitUntil(BooleanSupplier condition, long millis) throws Exception {
        long deadline = System.currentTimeMillis() + millis;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            Thread.sleep(100);
        }
    }
}
