package com.valbelor.xtremeplay.pro.Players;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import c.c.a.a.f0;
import c.c.a.a.j0.f;
import c.c.a.a.n0.j;
import c.c.a.a.n0.o;
import c.c.a.a.n0.w;
import c.c.a.a.q0.g;
import c.c.a.a.q0.l;
import c.c.a.a.q0.p;
import c.c.a.a.q0.r;
import c.c.a.a.r0.y;

import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.pro.Utils.AppPreferences;
import com.valbelor.xtremeplay.pro.Utils.AppUtils;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ExoPlayerActivity extends AppCompatActivity implements View.OnClickListener,
        com.google.android.exoplayer2.ui.b_2 {

    public static ImageView retryButton;
    public static TextView resizeTextView;
    public static TextView resolutionsTextView;
    public f0 player;
    ProgressBar progressLoader;
    private SimpleExoPlayerView playerView;
    private LinearLayout controlsRoot;
    private TextView debugTextView;
    private ImageView settingsButton, screenModeButton;
    private ImageView fullscreenButton;
    private int resizeModeIndex = 0;

    AppPreferences preferences;

    private c.c.a.a.p0.c_2 trackSelector;
    private SettingsDialog settingsDialog;

    private EventLogger eventLogger;
    private Handler mainHandler;
    private com.google.android.exoplayer2.ui.a_2 debugViewHelper;
    private w lastTrackGroups;
    private boolean needsRetry;
    private TextView titleView;
    private LinearLayout volumeCenterLayout, seekCenterLayout;
    private TextView volumeTextView;
    private TextView seekSecondsTextView, seekCurrentTextView;
    private ImageView volumeImageView;
    private int maxVolume;
    private static int initialVolume = -1;
    public Context context;
    private float horizontalSeekOffset = 0.0f;
    private float verticalVolumeOffset = 0.0f;
    private AudioManager audioManager;
    private int volumeHideCounter;
    private int seekHideCounter;
    private long seekPositionMs;
    private DefaultTimeBar timeBar;
    private ProgressBar customProgressBar;

    private static final l bandwidthMeter = new l();

    private static final CookieManager cookieManager = new CookieManager();

    /**
     * Keys 0 to 4 serve both as the stored index and as the position in the key set that picks the
     * mode passed to the player view. An index outside 0..size-1 throws.
     */
    private static final Map<Integer, Integer> resizeModes = Collections.unmodifiableMap(new ResizeModeMap());

    static class ResizeModeMap extends HashMap<Integer, Integer> {
        ResizeModeMap() {
            super();
            put(0, R.drawable.ic_resize_fit);
            put(1, R.drawable.ic_resize_fixed_width);
            put(2, R.drawable.ic_resize_fixed_height);
            put(3, R.drawable.ic_resize_fill);
            put(4, R.drawable.ic_resize_zoom);
        }
    }

    static {
        // Accepts cookies only from the server that set them. The manager is static, so one cookie
        // store is shared by every instance of this activity.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    @Override
    @SuppressLint({"CutPasteId", "ClickableViewAccessibility"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exo_player_activity);

        this.context = this;
        mainHandler = new Handler();

        preferences = AppPreferences.getInstance(ExoPlayerActivity.this);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Installed as the process-wide default; the identity check skips resetting it on each
        // recreation.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }

        View root = findViewById(R.id.root);
        root.setOnClickListener(this);
        controlsRoot = findViewById(R.id.controls_root);

        debugTextView = findViewById(R.id.debug_text_view);
        retryButton = findViewById(R.id.btn_retry);
        playerView = findViewById(R.id.player_view);
        playerView.setControllerVisibilityListener(this);
        playerView.requestFocus();

        // The saved index is used unchecked below, so it must lie in 0..4.
        resizeModeIndex = ResizeModePreferences.get(this).getResizeMode();
        playerView.setResizeMode((int) resizeModes.keySet().toArray()[resizeModeIndex]);

        titleView = findViewById(R.id.title);
        resizeTextView = findViewById(R.id.resize_text);
        resolutionsTextView = findViewById(R.id.resolutions_text);
        fullscreenButton = findViewById(R.id.btn_fullscreen);
        fullscreenButton.setOnClickListener(this);

        settingsButton = findViewById(R.id.btn_settings);
        findViewById(R.id.btn_back).setOnClickListener(this);
        retryButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        findViewById(R.id.exo_next).setOnClickListener(this);
        findViewById(R.id.exo_prev).setOnClickListener(this);

        screenModeButton = findViewById(R.id.btn_screen);
        screenModeButton.setImageResource(resizeModes.get(resizeModeIndex));
        screenModeButton.setOnClickListener(this);

        ProgressBar progressBar = findViewById(R.id.progressBar);
        progressLoader = findViewById(R.id.progress_loader);

        // Overlays
        volumeCenterLayout = findViewById(R.id.volume_center_text);
        volumeImageView = findViewById(R.id.img_volume);
        volumeTextView = findViewById(R.id.txt_volume);
        seekCenterLayout = findViewById(R.id.seek_center_text);
        seekCurrentTextView = findViewById(R.id.txt_seek_current);
        seekSecondsTextView = findViewById(R.id.txt_seek_sec);

        //for showing progress on screen in tv
        timeBar = findViewById(R.id.exo_progress);
        customProgressBar = findViewById(R.id.exo_custom_progress);

        if (AppUtils.isTv(this)) {
            timeBar.setVisibility(View.GONE);
            customProgressBar.setVisibility(View.VISIBLE);
        } else {
            timeBar.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void onStart() {
        super.onStart();
        // With y.a above 23 the player lives from onStart to onStop, otherwise from onResume to
        // onPause. Keep each initializePlayer paired with the releasePlayer under the same
        // condition.
        if (y.a > 23) {
            initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the one-second tick. The first message is handled on this thread only after
        // onResume returns, so after initializePlayer below has run.
        progressHandler.sendEmptyMessage(0);
        // The null check rebuilds a player released while the activity stayed started, such as
        // after onNewIntent.
        if (y.a <= 23 || player == null) {
            initializePlayer();
        }
    }


    /**
     * Ticks once a second. Showing an overlay resets its counter to 0, and it is hidden when the
     * counter reaches 2, that is 1 to 2 s after the last change. On TV each tick also reads the
     * player position.
     */
    @SuppressLint("HandlerLeak")
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (AppUtils.isTv(getApplicationContext())) {
                long position = player.getCurrentPosition();
                long duration = player.getDuration();
                updateSeekProgress(position, duration);
            }
            volumeHideCounter++;
            seekHideCounter++;
            if (volumeHideCounter == 2) {
                volumeCenterLayout.setVisibility(View.GONE);
            }
            if (seekHideCounter == 2) {
                seekCenterLayout.setVisibility(View.GONE);
            }
            progressHandler.sendEmptyMessageDelayed(0, 1000L);
        }
    };


    @Override
    public void onPause() {
        super.onPause();
        // Removing every message stops the tick loop, which otherwise reposts itself forever.
        progressHandler.removeCallbacksAndMessages(null);
        if (y.a <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (y.a > 23) {
            releasePlayer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first permission result is checked; a denial ends the activity.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initializePlayer();
        } else {
            showToastResource(R.string.storage_permission_denied);
            finish();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The player is dropped and the intent replaced, so the next initializePlayer reads the
        // new url and title.
        releasePlayer();
        setIntent(intent);
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onBackPressed() {
        super.onBackPressed();
    }

    // Remote control keys: menu opens settings, up/down change volume, left/right seek, center toggles playback
    @Override
    @SuppressLint({"WrongConstant", "SetTextI18n"})
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                showSettings();
                return true;
            // adjustVolume clears verticalVolumeOffset and re-reads the stream volume on every
            // call, so each press moves exactly one step. Volume 7 of 15 becomes 8 and shows 53%.
            case KeyEvent.KEYCODE_DPAD_UP:
                verticalVolumeOffset += 1.0f;
                adjustVolume(verticalVolumeOffset);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // The offset is 1 here and is negated, so this lowers the volume by one step.
                verticalVolumeOffset += 1.0f;
                adjustVolume(-verticalVolumeOffset);
                return true;
            // Each key repeat while held adds another 0.05 to the offset. seekBy only moves the
            // target and the overlay; the seek itself happens in onKeyUp.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // With no positive duration the key is consumed and nothing is sought.
                if (player.getDuration() > 0L) {
                    horizontalSeekOffset -= 0.05f;
                    seekBy(horizontalSeekOffset);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (player.getDuration() > 0L) {
                    horizontalSeekOffset += 0.05f;
                    seekBy(horizontalSeekOffset);
                }
                return true;
            // The local playWhenReady flag decides the toggle and is not read back from the
            // player. Every player.a(boolean) call must update it, as initializePlayer does.
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (playWhenReady) {
                    player.a(false);
                    playWhenReady = false;
                } else {
                    player.a(true);
                    playWhenReady = true;
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (player.getDuration() > 0L) {
                    // seekPositionMs holds the last target computed by seekBy. The offset is
                    // cleared so the next press starts from a fresh step.
                    player.seekTo(seekPositionMs);
                    horizontalSeekOffset = 0.0f;
                }
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    // OnClickListener methods
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_screen:
                cycleResizeMode();
                break;
            case R.id.btn_settings:
                showSettings();
                break;
            case R.id.btn_retry:
                initializePlayer();
                break;
            case R.id.btn_fullscreen:
                toggleFullscreen();
                break;
            case R.id.exo_next:
                break;
            case R.id.exo_prev:
                break;
        }
    }

    // User controls

    @SuppressLint("WrongConstant")
    private void updateTrackButtons() {
        controlsRoot.removeAllViews();

        if (player != null) {
            c.c.a.a.p0.e.a_2 trackInfo = trackSelector.b();

            if (trackInfo != null) {
                for (int i = 0; i < trackInfo.a; i++) {
                    if (trackInfo.b(i).a == 0) {
                        continue;
                    }

                    Button button = new Button(getApplicationContext());
                    int textId = 0;
                    // renderer type: 1 audio, 2 video, 3 text
                    switch (player.b(i)) {
                        case 1:
                            textId = R.string.audio;
                            break;
                        case 2:
                            textId = R.string.video;
                            break;
                        case 3:
                            textId = R.string.text;
                            break;
                    }

                    if (textId > 0) {
                        button.setText(textId);
                        button.setTag(i);
                        button.setOnClickListener(this);
                    }
                }
            }
        }
    }

    private void cycleResizeMode() {
        // Wraps after the last mode: from index 4, 5 >= 5 gives 0. The new index is saved before
        // it is applied.
        int i = (resizeModeIndex += 1) >= resizeModes.size() ? 0 : resizeModeIndex;
        resizeModeIndex = i;

        ResizeModePreferences.get(this).setResizeMode(i);

        int newMode = (int) resizeModes.keySet().toArray()[resizeModeIndex];
        playerView.setResizeMode(newMode);

        screenModeButton.setImageResource(resizeModes.get(resizeModeIndex));
    }

    @SuppressLint("WrongConstant")
    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    private void showToastResource(int toastResource) {
        showToast(getString(toastResource));
    }

    // Controller visibility


    @Override
    public void b(int visibility) {
        controlsRoot.setVisibility(visibility);
        // INVISIBLE matches neither branch and leaves the system bars as they are.
        if (visibility == 1 || visibility == View.VISIBLE) {
            showSystemUi();
        }
        if (visibility == View.GONE) {
            hideSystemUi();
        }
    }

    @SuppressLint("WrongConstant")
    private void showControls() {
        controlsRoot.setVisibility(View.VISIBLE);
    }

    @SuppressLint("WrongConstant")
    private void showLoader() {
        if (progressLoader != null) {
            progressLoader.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("WrongConstant")
    private void hideLoader() {
        if (progressLoader != null) {
            progressLoader.setVisibility(View.GONE);
        }

    }

    @SuppressLint("InlinedApi")
    private void hideSystemUi() {
        // With IMMERSIVE, a touch does not bring the bars back; a swipe from the edge does. The
        // LAYOUT flags match showSystemUi so the content does not jump when the bars toggle.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @SuppressLint("InlinedApi")
    private void showSystemUi() {
        // Keeps the layout flags of hideSystemUi so only the bars reappear and the video does not
        // resize.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    // Internal methods

    @SuppressLint("WrongConstant")
    private void initializePlayer() {
        Intent intent = getIntent();
        String url = getIntent().getStringExtra("url");

        if (titleView != null) {
            String title = getIntent().getStringExtra("title");
            // An empty title leaves the previous text in place.
            if (!AppUtils.isEmpty(title)) {
                titleView.setText(title);
            }
        }

        // Track selector, settings dialog and event logger are created only with a new player.
        // releasePlayer nulls them together, so they always come and go as a set.
        boolean needNewPlayer = player == null;
        if (needNewPlayer) {
            c.c.a.a.p0.a_2.a_3 trackSelectionFactory = new c.c.a.a.p0.a_2.a_3(bandwidthMeter);
            trackSelector = new c.c.a.a.p0.c_2(trackSelectionFactory);
            settingsDialog = new SettingsDialog(trackSelector, trackSelectionFactory);
            lastTrackGroups = null;
            eventLogger = new EventLogger(trackSelector);

            if (intent.hasExtra("drm_scheme") || intent.hasExtra("drm_scheme_uuid")) {
                String drmLicenseUrl = intent.getStringExtra("drm_license_url");
                String[] keyRequestPropertiesArray = intent.getStringArrayExtra("drm_key_request_properties");
                boolean multiSession = intent.getBooleanExtra("drm_multi_session", false);

                // Returns with player still null, so the next onResume tries again.
                if (y.a < 18) {
                    showToastResource(R.string.error_drm_not_supported);
                    return;
                }

                try {
                    // drm_scheme wins when both extras are present.
                    String drmSchemeExtra = intent.hasExtra("drm_scheme") ? "drm_scheme" : "drm_scheme_uuid";
                    UUID drmSchemeUuid = DrmSchemeUtils.getUuid(intent.getStringExtra(drmSchemeExtra));
                    createDrmSessionManager(drmSchemeUuid, drmLicenseUrl, keyRequestPropertiesArray, multiSession);
                } catch (c.c.a.a.j0.g e) {
                    int errorStringId = e.e == 1 ? R.string.error_drm_unsupported_scheme : R.string.error_drm_unknown;
                    showToastResource(errorStringId);
                    return;
                }
                // createDrmSessionManager never returns normally
                throw null;
            }

            player = c.c.a.a.j.a(new c.c.a.a.g(this, null, 1), trackSelector);
            player.a(new PlayerEventListener());
            player.a((c.c.a.a.y.b_2) eventLogger);
            player.a((c.c.a.a.m0.f) eventLogger);
            player.a((c.c.a.a.h0.e) eventLogger);
            player.a((c.c.a.a.s0.h) eventLogger);

            playerView.setPlayer(player);
            player.a(true);
            playWhenReady = true;
            debugViewHelper = new com.google.android.exoplayer2.ui.a_2(player, debugTextView);
            debugViewHelper.g();
        }

        // needsRetry, set by the error callback, makes retry and the behind-live-window path
        // reload the source on the existing player.
        if (needNewPlayer || needsRetry) {
            c.c.a.a.n0.n mediaSource = buildMediaSource(Uri.parse(url), "", mainHandler, eventLogger);

            c.c.a.a.n0.l concatenatingMediaSource = new c.c.a.a.n0.l(mediaSource);
            player.a(concatenatingMediaSource);
            retryButton.setVisibility(View.GONE);
            updateTrackButtons();
        }
        playerView.b();
    }

    private c.c.a.a.j0.d_2<f> createDrmSessionManager(UUID uuid, String licenseUrl, String[] keyRequestPropertiesArray,
                                                       boolean multiSession) {
        createDataSourceFactory(false);
        throw null;
    }

    private void releasePlayer() {
        // The debug helper is stopped before the player it reads from is released. Nulling player
        // lets onResume build a new one.
        if (player != null) {
            debugViewHelper.h();
            debugViewHelper = null;
            player.release();
            player = null;
            trackSelector = null;
            settingsDialog = null;
            eventLogger = null;
        }
    }

    private c.c.a.a.n0.n buildMediaSource(Uri uri, String overrideExtension, Handler handler, o listener) {

        // content type from the URI, or from the extension when one is given
        int type = TextUtils.isEmpty(overrideExtension) ? y.a(uri) : y.d('.' + overrideExtension);

        String userAgent = preferences.getString("UserAgent");

        p httpDataSourceFactory = new p(userAgent, null);

        c.c.a.a.q0.n defaultDataSourceFactory =
                new c.c.a.a.q0.n(getApplicationContext(), null, httpDataSourceFactory);

        switch (type) {
            case 0:
                new c.c.a.a.n0.a0.b_2(defaultDataSourceFactory);
                createTrackSelector(false);
                throw null;
            case 1:
                new c.c.a.a.n0.c0.a_2(defaultDataSourceFactory);
                createTrackSelector(false);
                throw null;
            case 2:
                return new c.c.a.a.n0.b0.j.b_2(defaultDataSourceFactory).a(uri, handler, listener);
            case 3:
                return new j.b_2(defaultDataSourceFactory).a(uri, handler, listener);
            default: {
                // Any type not handled above ends here.
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    private g.a_2 createTrackSelector(boolean useBandwidthMeter) {
        PlayerComponents.getInstance().createTrackSelectorFactory(useBandwidthMeter ? bandwidthMeter : null);
        throw null;
    }

    private r.c_2 createDataSourceFactory(boolean useBandwidthMeter) {
        PlayerComponents.getInstance().createDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
        throw null;
    }


    private void toggleFullscreen() {
        int orientation = getRequestedOrientation();

        // && binds tighter than ||. Any request that is not portrait, unspecified included,
        // switches to portrait. Portrait or sensor portrait switches to sensor landscape.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                || orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                && orientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            fullscreenButton.setImageResource(R.drawable.ic_fullscreen);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            fullscreenButton.setImageResource(R.drawable.ic_fullscreen_exit);
        }

    }

    private static boolean isBehindLiveWindow(c.c.a.a.h e) {
        // Only errors whose e field is 0 are checked. The whole cause chain is walked, not just
        // the first cause.
        if (e.e != 0) {
            return false;
        }
        Throwable cause = e.b();
        while (cause != null) {
            if (cause instanceof c.c.a.a.n0.b_2) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    private class PlayerEventListener extends c.c.a.a.y.a_2 {
        @Override
        public void a(boolean playWhenReady, int playbackState) {
            // States other than 2, 3 and 4 leave the loader and controls as they are. Track
            // buttons are rebuilt on every change.
            if (playbackState == 2) {
                showLoader();
            } else if (playbackState == 4) {
                showControls();
            } else if (playbackState == 3) {
                hideLoader();
            }
            updateTrackButtons();
        }

        @Override
        public void c(int repeatMode) {
            boolean retry = needsRetry;
        }

        @Override
        public void a(c.c.a.a.h e) {
            String errorString = null;
            if (e.e == 1) {
                Exception cause = e.a();
                if (cause instanceof c.c.a.a.l0.b_2.a_2) {
                    c.c.a.a.l0.b_2.a_2 decoderInitializationException = (c.c.a.a.l0.b_2.a_2) cause;
                    if (decoderInitializationException.g == null) {
                        if (decoderInitializationException.getCause() instanceof c.c.a.a.l0.d_2.c_2) {
                            errorString = getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.f) {
                            errorString = getString(R.string.error_no_secure_decoder,
                                    decoderInitializationException.e);
                        } else {
                            errorString = getString(R.string.error_no_decoder, decoderInitializationException.e);
                        }
                    } else {
                        errorString = getString(R.string.error_instantiating_decoder,
                                decoderInitializationException.g);
                    }
                }
            }
            if (errorString != null) {
                showToast(errorString);
            }
            // Set before initializePlayer so the source is rebuilt on the current player instead
            // of being skipped.
            needsRetry = true;
            if (isBehindLiveWindow(e)) {
                initializePlayer();
            } else {
                updateTrackButtons();
                showControls();
                hideLoader();
            }
        }

        @Override
        @SuppressLint("WrongConstant")
        public void a(w trackGroups, c.c.a.a.p0.h trackSelections) {
            updateTrackButtons();
            // Tracks are compared by identity, so the warnings appear once per new track group
            // object, not on every selection change.
            if (trackGroups != lastTrackGroups) {
                c.c.a.a.p0.e.a_2 trackInfo = trackSelector.b();
                if (trackInfo != null) {
                    // renderer 2 is video, 1 is audio; support value 1 means unsupported tracks
                    if (trackInfo.c(2) == 1) {
                        showToastResource(R.string.error_unsupported_video);
                    }
                    if (trackInfo.c(1) == 1) {
                        showToastResource(R.string.error_unsupported_audio);
                    }
                }
                lastTrackGroups = trackGroups;
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void seekBy(float offset) {
        long position = player.getCurrentPosition();
        long duration = player.getDuration();
        // The step is a fraction of the time left to the end, capped at 100 s, in both directions.
        // At 60 s of a 10 min stream the window is 100000 ms, so an offset of 0.15 gives +15000 ms
        // and a target of 75 s.
        long diff = (long) (Math.min(100 * 1000, duration - position) * offset);

        this.seekPositionMs = position + diff;

        if (seekPositionMs > duration) {
            seekPositionMs = duration;
        } else if (seekPositionMs <= 0) {
            seekPositionMs = 0;
            diff = -position;
        }
        int d = (int) diff;

        // Whole seconds, truncated toward zero: a diff of -999 ms gives 0, so the overlay stays
        // hidden for steps under one second.
        d /= 1000;
        if (d != 0) {
            seekHideCounter = 0;
            seekCenterLayout.setVisibility(View.VISIBLE);

            String symbol = d > 0 ? "+" : "";
            seekSecondsTextView.setText(symbol + d + "s");
            seekCurrentTextView.setText(formatTime(seekPositionMs) + "/" + formatTime(player.getDuration()));

        }

    }


    private static String formatTime(long position) {
        int totalSeconds = (int) (position / 1000);
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;
        // Hours appear only when nonzero: 3725000 ms gives "01:02:05", 65000 ms gives "01:05".
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
    }

    private boolean playWhenReady = false;

    private void adjustVolume(float percent) {

        volumeCenterLayout.setVisibility(View.VISIBLE);

        // initialVolume is reset to -1 at the end, so each call starts from the live stream
        // volume.
        if (initialVolume == -1) {
            initialVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (initialVolume < 0) {
                initialVolume = 0;
            }
        }

        int index = (int) percent + initialVolume;

        // Clamped to 0..maxVolume before it is applied.
        if (index > maxVolume)
            index = maxVolume;
        else if (index < 0)
            index = 0;

        // change sound
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);

        // Update the volume overlay
        int i = (int) (index * 1.0 / maxVolume * 100);
        String s = i + "%";
        int resId = R.drawable.ic_volume;
        if (i == 0) {
            s = context.getString(R.string.volume_mute);
            resId = R.drawable.ic_volume_off;
        }
        volumeTextView.setText(s);
        volumeImageView.setImageResource(resId);

        volumeHideCounter = 0;
        // Clearing both makes the next key press a single step from the new volume.
        initialVolume = -1;
        verticalVolumeOffset = 0;
    }

    private void updateSeekProgress(long position, long duration) {
        // Percent of duration: 30 s of 120 s gives 25. Negative results are shown as 0.
        long progressVal = (position * 100) / duration;
        if (progressVal > 0) {
            customProgressBar.setProgress((int) progressVal);
        } else {
            customProgressBar.setProgress(0);
        }
    }

    private void showSettings() {
        try {
            // A released player leaves trackSelector null; the resulting exception is caught and
            // logged.
            if (trackSelector.b() != null)
                settingsDialog.show(this, null, trackSelector.b(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TAG", "onClick: " + e.getMessage());
        }
    }

    /**
     * Writes to static views set in onCreate, so it needs an instance to have been created first.
     */
    public static void showOverlayText(String text, String res) {
        resizeTextView.setText(text);
        resolutionsTextView.setText(res);
    }
}
