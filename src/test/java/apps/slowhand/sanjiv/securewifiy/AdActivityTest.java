/*
 * Checks the ad screen against the server that TestSupport starts for the class: an id the server
 * knows must show its image, and an unknown id must leave the view empty without closing the
 * screen.
 */
package apps.slowhand.sanjiv.securewifiy;

import static apps.slowhand.sanjiv.securewifiy.TestSupport.idle;
import static apps.slowhand.sanjiv.securewifiy.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {

    @ClassRule
    public static final ExternalResource server = TestSupport.server();

    static Activity open(String wlanId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdActivity.class);
        intent.putExtra("wlan_detail_id", wlanId);
        // setup drives the activity through create, start and resume, so the fetch task is already
        // running when this returns.
        return Robolectric.buildActivity(AdActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheAdOfAKnownHotspot() throws Exception {
        ImageView ad = open("101").findViewById(R.id.imageViewAd);
        // waitUntil pumps the main looper, which onPostExecute needs before it can set the image.
        waitUntil(() -> ad.getDrawable() != null, 10000);
        Bitmap image = ((BitmapDrawable) ad.getDrawable()).getBitmap();
        assertEquals(320, image.getWidth());
        assertEquals(160, image.getHeight());
    }

    @Test
    public void showsNoAdForAnUnknownHotspot() throws Exception {
        Activity screen = open("999");
        // Nothing visible changes on a refusal, so the test gives the task a fixed time and then
        // runs the pending main-thread work once before checking.
        Thread.sleep(2000);
        idle();
        assertNull(((ImageView) screen.findViewById(R.id.imageViewAd)).getDrawable());
        assertFalse(screen.isFinishing());
    }
}
