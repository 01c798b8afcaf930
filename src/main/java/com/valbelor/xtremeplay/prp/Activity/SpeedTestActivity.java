/*
 * Measures download speed in Mbit/s from the first live stream of the saved account. A click
 * disables the button, shows the running text and starts SpeedTestTask with the API URL from
 * PlayerApiClient. The task fetches the live streams and builds the first one's URL from the saved
 * login. It reads that stream for about TEST_MILLIS, then onPostExecute shows the speed or the
 * error text and enables the button again.
 */
package com.valbelor.xtremeplay.prp.Activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.imagecache.PlayerApiClient;

import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.Utils.PreferenceStore;
import com.valbelor.xtremeplay.prp.Utils.UrlFetcher;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;

/**
 * Measures the download speed from the saved server: the first live stream is read for at most
 * TEST_MILLIS, and the bytes read over the time taken give the speed in Mbit/s.
 */
public class SpeedTestActivity extends AppCompatActivity {

    /**
     * Time is checked before each read, so a read that blocks can run the test slightly past this
     * limit.
     */
    private static final long TEST_MILLIS = 10000;

    private TextView speedView;
    private Button startButton;

    @SuppressLint("StaticFieldLeak")
    class SpeedTestTask extends AsyncTask<String, Integer, Double> {

        // The stream URL is built as the channel list builds it: Host + "live/" + user/password/id
        // + StreamFormat.
        @Override
        protected Double doInBackground(String... params) {
            try {
                PreferenceStore prefs = PreferenceStore.getInstance(SpeedTestActivity.this);
                // The action is appended with "&", so params[0] must already carry a query string.
                // An empty list makes getJSONObject(0) throw, and the error text is shown.
                JSONArray streams = new JSONArray(UrlFetcher.fetch(params[0] + "&action=get_live_streams"));
                String streamUrl = prefs.getString("Host") + "live/" + prefs.getString("Username") + "/"
                        + prefs.getString("Password") + "/" + streams.getJSONObject(0).getInt("stream_id")
                        + prefs.getString("StreamFormat");

                long start = System.currentTimeMillis();
                long bytes = 0;
                try (InputStream input = new URL(streamUrl).openStream()) {
                    byte[] buffer = new byte[8192];
                    // When time runs out, the loop stops without reading. Bytes from a read that
                    // ended late still count, because millis is taken after the loop.
                    for (int read; System.currentTimeMillis() - start < TEST_MILLIS
                            && (read = input.read(buffer)) != -1; ) {
                        bytes += read;
                    }
                }
                // The floor of 1 avoids dividing by zero when the stream ends at once. For
                // example, 12,500,000 bytes in 10,000 ms is 100,000,000 bits / 10,000 = 10,000
                // bits per ms, which is 10 Mbit/s.
                long millis = Math.max(1, System.currentTimeMillis() - start);
                // bits per millisecond / 1000 = Mbit/s
                return bytes * 8.0 / millis / 1000;
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure (fetch, JSON, connection) ends up here as null.
                return null;
            }
        }

        @Override
        protected void onPostExecute(Double speed) {
            speedView.setText(speed == null ? getString(R.string.speedtest_error)
                    : getString(R.string.speedtest_result, speed));
            startButton.setEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speedtest);
        setTitle(getString(R.string.speedtest_title));

        speedView = findViewById(R.id.speedText);
        startButton = findViewById(R.id.startButton);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button stays off until onPostExecute runs, so the button can start only one
                // test at a time.
                startButton.setEnabled(false);
                speedView.setText(R.string.speedtest_running);
                new SpeedTestTask().execute(new PlayerApiClient().buildApiUrl(SpeedTestActivity.this));
            }
        });
    }
}
