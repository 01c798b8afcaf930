/*
 * Exercises ExoPlayerActivity and the paths that lead to it. The PlayerMode preference chooses
 * between the internal player and an outside app. The intent carries url, title and optional DRM
 * extras, and the test reads back the prepared media item, the controls that were built and what
 * was logged. Streams are movie/ or live/ paths on the ServerBackedTest server built from the demo
 * account, or a WAV file generated on disk. Every test that builds the activity takes it through
 * pause, stop and destroy before ending.
 */
package com.valbelor.xtremeplay.pro.Players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.valbelor.xtremeplay.prp.Activity.MovieInfoActivity;
import com.valbelor.xtremeplay.prp.Models.Channel;
import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.Utils.AppUtils;
import com.valbelor.xtremeplay.prp.ServerBackedTest;
import com.valbelor.xtremeplay.prp.Utils.PreferenceStore;

import app.ui.adapter.ChannelAdapter;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParserException;

@RunWith(RobolectricTestRunner.class)
public class ExoPlayerActivityTest extends ServerBackedTest {

    /**
     * true selects the internal player and false an outside app, as the tests below show.
     */
    private static void setPlayerMode(boolean internal) {
        PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).putBoolean("PlayerMode", internal);
    }

    @Test
    public void playingAFilmWithTheInternalPlayerPreparesItsStream() {
        setPlayerMode(true);
        Intent info = new Intent(RuntimeEnvironment.getApplication(), MovieInfoActivity.class)
                .putExtra("id", 201).putExtra("title", "The Long Road").putExtra("format", "mp4")
                .putExtra("icon", server.url() + "images/long-road.png");
        Activity movieInfo = Robolectric.buildActivity(MovieInfoActivity.class, info).setup().get();

        // Pressing Play starts ExoPlayerActivity rather than playing in place. The started intent
        // is read on the next line.
        movieInfo.findViewById(R.id.play).performClick();

        Intent started = shadowOf(movieInfo).getNextStartedActivity();
        assertEquals(ExoPlayerActivity.class.getName(), started.getComponent().getClassName());
        // The URL is the server base, then movie/, the demo username and password, the id 201 and
        // the mp4 format passed above.
        String url = server.url() + "movie/demo/demo/201.mp4";
        assertEquals(url, started.getStringExtra("url"));
        ActivityController<ExoPlayerActivity> player = Robolectric.buildActivity(ExoPlayerActivity.class, started).setup();
        // The player field is read directly. Its current media item holds the URI it prepared from
        // the url extra.
        assertEquals(url, player.get().player.getCurrentMediaItem().playbackProperties.uri.toString());
        player.pause().stop().destroy();
    }

    @Test
    public void withoutTheInternalPlayerAnOutsidePlayerGetsTheStream() {
        setPlayerMode(false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ChannelAdapter.playExternal(activity, new Channel("News One", 101, "", "news.one"));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNull(started.getComponent());
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("video/*", started.getType());
        // Live URLs take the form live/user/password/id, with no extension.
        assertEquals(server.url() + "live/demo/demo/101", started.getDataString());
    }

    @Test
    public void theResizeControlCyclesTheFiveModesAndTheChoiceIsKept() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExoPlayerActivity.class)
                .putExtra("url", server.url() + "movie/demo/demo/202.mkv").putExtra("title", "Night Run");
        ActivityController<ExoPlayerActivity> player = Robolectric.buildActivity(ExoPlayerActivity.class, intent).setup();
        PlayerView view = player.get().findViewById(R.id.player_view);
        // 0 is the PlayerView default, fit.
        assertEquals(0, view.getResizeMode());
        // fit, fixed width, fixed height, fill, zoom, and round again
        for (int mode : new int[] {1, 2, 3, 4, 0, 1}) {
            player.get().findViewById(R.id.btn_screen).performClick();
            assertEquals(mode, view.getResizeMode());
        }
        player.pause().stop().destroy();

        // A fresh activity opens in mode 1, the last mode chosen, so the choice outlives the
        // destroyed activity.
        player = Robolectric.buildActivity(ExoPlayerActivity.class, intent).setup();
        assertEquals(1, ((PlayerView) player.get().findViewById(R.id.player_view)).getResizeMode());
        player.pause().stop().destroy();
    }

    @Test
    public void aDashStreamIsPreparedAndItsManifestRead() throws InterruptedException {
        setPlayerMode(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String url = server.url() + "movie/demo/demo/201.mpd";
        // playStream only starts the activity. The started intent is built into a player below.
        AppUtils.playStream(activity, "The Long Road", url);

        ActivityController<ExoPlayerActivity> player =
                Robolectric.buildActivity(ExoPlayerActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        assertEquals(url, player.get().player.getCurrentMediaItem().playbackProperties.uri.toString());
        // the stand-in's bytes are no manifest: the DASH parser's error reaches the player's logger
        waitFor(() -> ShadowLog.getLogsForTag("EventLogger").stream()
                .anyMatch(log -> log.msg.contains("loadError") && log.msg.contains(ParserException.class.getName())
                        && log.msg.contains(XmlPullParserException.class.getName())));
        // The load error has not left the player in STATE_IDLE.
        assertNotEquals(Player.STATE_IDLE, player.get().player.getPlaybackState());
        player.pause().stop().destroy();
    }

    @Test
    public void aDrmSchemeRunsTheDrmBranchToItsEnd() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExoPlayerActivity.class)
                .putExtra("url", server.url() + "movie/demo/demo/201.mpd").putExtra("drm_scheme", "widevine")
                .putExtra("drm_license_url", server.url() + "license")
                .putExtra("drm_key_request_properties", new String[] {"X-Key", "1"});
        ActivityController<ExoPlayerActivity> player = Robolectric.buildActivity(ExoPlayerActivity.class, intent).setup();

        // the host's DRM either takes the scheme, and the player goes on, or refuses it with a message
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(player.get().player != null
                || player.get().getString(R.string.error_drm_unsupported_scheme).equals(toast)
                || player.get().getString(R.string.error_drm_unknown).equals(toast));
        player.pause().stop().destroy();
    }

    // A second of silence as a WAV file: one audio track that the player reads
    private static String wavFile() throws IOException {
        // 8000 samples per second, 16-bit and mono, so one second is 8000 x 2 = 16000 bytes of
        // samples, all zero.
        int rate = 8000, size = rate * 2;
        // 44 bytes covers the RIFF header, a 16-byte fmt chunk and the data chunk header. WAV
        // fields are little endian.
        ByteBuffer wav = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
        // In order: RIFF size 36 + data size, fmt length 16, PCM format 1, one channel, sample
        // rate, byte rate 16000, block align 2, 16 bits per sample, then the data chunk size.
        wav.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(size);
        File file = File.createTempFile("silence", ".wav");
        // The file is removed when the JVM exits, not when the test ends.
        file.deleteOnExit();
        Files.write(file.toPath(), wav.array());
        // Returned as a file URI, which the player opens like any other stream URL.
        return Uri.fromFile(file).toString();
    }

    @Test
    public void theTracksOfAStreamGetButtonsThatOpenTheirChoice() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExoPlayerActivity.class)
                .putExtra("url", wavFile()).putExtra("title", "Silence");
        ActivityController<ExoPlayerActivity> player = Robolectric.buildActivity(ExoPlayerActivity.class, intent).setup();
        ViewGroup buttons = player.get().findViewById(R.id.controls_root);
        // Track buttons appear only once the player has read the tracks, so the test waits for the
        // first one.
        waitFor(() -> buttons.getChildCount() > 0);
        Button audio = (Button) buttons.getChildAt(0);
        // The file's single audio track gives an Audio button in the first position.
        assertEquals("Audio", audio.getText().toString());

        audio.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        player.pause().stop().destroy();
    }

    // A device whose DRM knows no scheme
    @Implements(MediaDrm.class)
    public static class RefusingMediaDrm {
        @Implementation
        protected void __constructor__(UUID uuid) throws UnsupportedSchemeException {
            // Throws the same checked exception that MediaDrm's constructor declares for an
            // unsupported scheme.
            throw new UnsupportedSchemeException("no such scheme");
        }
    }

    /**
     * Runs with the television resource qualifier, and installs RefusingMediaDrm only for this
     * test.
     */
    @Test
    @Config(qualifiers = "television", shadows = RefusingMediaDrm.class)
    public void onTvARefusedDrmSchemeLeavesTheScreenStandingAsItTicks() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExoPlayerActivity.class)
                .putExtra("url", server.url() + "movie/demo/demo/201.mpd").putExtra("drm_scheme", "widevine")
                .putExtra("drm_license_url", server.url() + "license");
        ActivityController<ExoPlayerActivity> player = Robolectric.buildActivity(ExoPlayerActivity.class, intent).setup();
        // With the scheme refused no player is created, yet the activity is built and stays up.
        assertNull(player.get().player);
        assertEquals(player.get().getString(R.string.error_drm_unsupported_scheme), ShadowToast.getTextOfLatestToast());

        // the one-second tick, and the remote's keys
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Each key is sent down and then up, the order a remote sends, while the player is null.
        for (int key : new int[] {KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER}) {
            player.get().onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
            player.get().onKeyUp(key, new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        // Neither the tick nor the keys close the screen.
        assertFalse(player.get().isFinishing());
        player.pause().stop().destroy();
    }
}
