/*
 * Shows an advertisement image for one hotspot: the hotspot id from the intent extra goes to a
 * background task that fetches the image from the server, and the result is set into the screen's
 * ImageView on the main thread.
 */
package apps.slowhand.sanjiv.securewifiy;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

/*!
 * \class AdActivity
 * \brief Shows the advertisement linked to the hotspot given by the extra wlan_detail_id
 */
public class AdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        final HttpConnector httpConn = new HttpConnector(this);

        new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... params) {
                return httpConn.get_ad_image(params[0]);
            }

            @Override
            protected void onPostExecute(Bitmap ad) {
                // A null bitmap, from a refusal, a network failure or undecodable data, leaves the
                // view empty and the screen open.
                if (ad != null) {
                    ((ImageView) findViewById(R.id.imageViewAd)).setImageBitmap(ad);
                }
            }
        }.execute(getIntent().getStringExtra("wlan_detail_id"));
    }
}
