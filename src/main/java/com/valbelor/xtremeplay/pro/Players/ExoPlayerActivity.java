/*
 * Plays one stream URL from the launching intent in a full-screen ExoPlayer view, with touch
 * buttons and TV remote keys for settings, volume, seeking, resize mode and orientation.
 * initializePlayer builds the player, with an optional DRM session manager made from intent
 * extras, then wraps the source from buildMediaSource in a LoopingMediaSource and prepares it.
 * releasePlayer tears the player down, and the SDK level decides whether onStart/onStop or
 * onResume/onPause do the pairing. A one-second progressHandler loop shares counters with
 * adjustVolume and seekBy so it can hide their overlays, and on TV devices it also refreshes a
 * custom progress bar. PlayerEventListener answers state, track and error events by updating the
 * loader, the track buttons and the retry path.
 */
package com.valbelor.xtremeplay.pro.Players;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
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

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer.DecoderInitializationException;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil.DecoderQueryException;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.DebugTextViewHelper;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.Utils.PreferenceStore;
import com.valbelor.xtremeplay.prp.Utils.AppUtils;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ExoPlayerActivity extends AppCompatActivity implements View.OnClickListener,
        PlayerControlView.VisibilityListener {

    /**
     * Static so that showOverlayText can reach these views without an instance. Each onCreate
     * overwrites them, so they point at the views of the activity created last and are null before
     * any onCreate.
     */
    public static ImageView retryButton;
    public static TextView resizeTextView;
    public static TextView resolutionsTextView;
    public SimpleExoPlayer player;
    ProgressBar progressLoader;
    private PlayerView playerView;
    private LinearLayout controlsRoot;
    private TextView debugTextView;
    private ImageView settingsButton, screenModeButton;
    private ImageView fullscreenButton;
    /**
     * Position in resizeModes, kept in 0..4. It is restored from ResizeModePreferences in onCreate
     * and stored again by cycleResizeMode.
     */
    private int resizeModeIndex = 0;

    PreferenceStore preferences;

    private DefaultTrackSelector trackSelector;
    // set when the intent asks for DRM; handed to the media source that is prepared
    private DrmSessionManager drmSessionManager;
    private SettingsDialog settingsDialog;

    private EventLogger eventLogger;
    private Handler mainHandler;
    private DebugTextViewHelper debugViewHelper;
    private TrackGroupArray lastTrackGroups;
    /**
     * Set by onPlayerError. When true, initializePlayer prepares the source again even though a
     * player already exists.
     */
    private boolean needsRetry;
    private TextView titleView;
    private LinearLayout volumeCenterLayout, seekCenterLayout;
    private TextView volumeTextView;
    private TextView seekSecondsTextView, seekCurrentTextView;
    private ImageView volumeImageView;
    /**
     * Upper bound for the music stream index, read once in onCreate. adjustVolume clamps to it and
     * divides by it for the percentage.
     */
    private int maxVolume;
    /**
     * -1 means not yet read. adjustVolume reads the current stream volume into it and sets it back
     * to -1 on every call, so each key press starts from the live volume.
     */
    private static int initialVolume = -1;
    public Context context;
    /**
     * Grows by 0.05 per left or right key event while a key is held, and goes back to 0 on key up.
     * seekBy scales the jump by it, so a held key seeks farther and farther.
     */
    private float horizontalSeekOffset = 0.0f;
    /**
     * onKeyDown raises this to 1 before each adjustVolume call, and adjustVolume sets it back to
     * 0. Each up or down press therefore moves exactly one volume step.
     */
    private float verticalVolumeOffset = 0.0f;
    private AudioManager audioManager;
    /**
     * Ticks counted by progressHandler since the overlay was last shown. adjustVolume and seekBy
     * set them to 0, and the overlay hides when a count reaches 2.
     */
    private int volumeHideCounter;
    private int seekHideCounter;
    /**
     * Target chosen by seekBy while a key is held. onKeyUp applies it with a single seekTo.
     */
    private long seekPositionMs;
    private DefaultTimeBar timeBar;
    private ProgressBar customProgressBar;

    /**
     * One meter shared by every instance. It is given to the player builder, and
     * createDataSourceFactory/createHttpDataSourceFactory pass it on only when their argument is
     * true.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

    private static final CookieManager cookieManager = new CookieManager();

    /**
     * Maps a resize index to the drawable shown on screenModeButton. The mode handed to PlayerView
     * is the key found at that index in the key set.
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
        // Cookies are accepted only from the server that served the response. The manager becomes
        // the process-wide default in onCreate.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    @Override
    @SuppressLint({"CutPasteId", "ClickableViewAccessibility"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exo_player_activity);

        this.context = this;
        mainHandler = new Handler();

        preferences = PreferenceStore.getInstance(ExoPlayerActivity.this);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // The manager is static, so it is installed once and later instances see it already in
        // place.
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
        // Focus on the player view lets remote keys reach onKeyDown and onKeyUp.
        playerView.requestFocus();

        resizeModeIndex = ResizeModePreferences.get(this).getResizeMode();
        // The stored index must lie in 0..4, because it indexes the five-entry key set.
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

        // On TV the custom bar replaces the time bar, and progressHandler updates it once per
        // second from the player position.
        if (AppUtils.isTvDevice(this)) {
            timeBar.setVisibility(View.GONE);
            customProgressBar.setVisibility(View.VISIBLE);
        } else {
            timeBar.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void onStart() {
        super.onStart();
        // With Util.SDK_INT above 23 the player lives from onStart to onStop, otherwise from onResume to
        // onPause. Keep each initializePlayer paired with the releasePlayer under the same
        // condition.
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the one-second loop of progressHandler. onPause removes its messages, so each
        // resume runs only one loop.
        progressHandler.sendEmptyMessage(0);
        // With SDK above M, onStart has usually built the player already. The null check still
        // rebuilds it after onNewIntent has released it, or after a DRM failure left no player.
        if (Util.SDK_INT <= Build.VERSION_CODES.M || player == null) {
            initializePlayer();
        }
    }


    @SuppressLint("HandlerLeak")
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // No player after a refused DRM scheme; there is no position to read then.
            if (AppUtils.isTvDevice(getApplicationContext()) && player != null) {
                long position = player.getCurrentPosition();
                long duration = player.getDuration();
                updateSeekProgress(position, duration);
            }
            // Both counters keep growing past 2, and the checks use ==, so each overlay is hidden
            // only once per show. Example: seekBy sets seekHideCounter to 0, the next tick makes
            // it 1, and the tick after that makes it 2 and hides the seek overlay.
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
        // Passing null removes every pending tick, which stops the loop while paused.
        progressHandler.removeCallbacksAndMessages(null);
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is looked at. A denial shows a toast and closes the activity.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initializePlayer();
        } else {
            showToastResource(R.string.storage_permission_denied);
            finish();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The player is released here and the new intent is stored. The onResume that follows sees
        // a null player and builds a new one from the new URL.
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
            case KeyEvent.KEYCODE_DPAD_UP:
                verticalVolumeOffset += 1.0f;
                adjustVolume(verticalVolumeOffset);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // The offset rises just as for up, but is sent negated, so each press lowers the
                // volume by one step.
                verticalVolumeOffset += 1.0f;
                adjustVolume(-verticalVolumeOffset);
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // With no player or no positive duration the key is consumed and nothing is sought.
                if (player != null && player.getDuration() > 0L) {
                    horizontalSeekOffset -= 0.05f;
                    seekBy(horizontalSeekOffset);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (player != null && player.getDuration() > 0L) {
                    horizontalSeekOffset += 0.05f;
                    seekBy(horizontalSeekOffset);
                }
                return true;
            // The local playWhenReady flag decides the toggle and is not read back from the
            // player. Every player.setPlayWhenReady call must update it, as initializePlayer does.
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (player == null) {
                    return true;
                }
                if (playWhenReady) {
                    player.setPlayWhenReady(false);
                    playWhenReady = false;
                } else {
                    player.setPlayWhenReady(true);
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
                // Key up only applies the target. Without the duration check it would seek to a
                // stale target for streams with no positive duration, for example C.TIME_UNSET,
                // which is negative.
                if (player != null && player.getDuration() > 0L) {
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
        // Track buttons built by updateTrackButtons have no fixed id, so they land in the default
        // branch.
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
                // Next and previous are taken and given no action.
                break;
            case R.id.exo_prev:
                break;
            default:
                // a track button of updateTrackButtons: its tag is the renderer index
                if (v.getParent() == controlsRoot) {
                    settingsDialog.show(this, ((Button) v).getText(), trackSelector.getCurrentMappedTrackInfo(), (int) v.getTag());
                }
                break;
        }
    }

    // User controls

    @SuppressLint("WrongConstant")
    private void updateTrackButtons() {
        // The row is rebuilt from scratch on each call, so no duplicate buttons pile up across
        // state and track events.
        controlsRoot.removeAllViews();

        if (player != null) {
            MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();

            if (trackInfo != null) {
                for (int i = 0; i < trackInfo.getRendererCount(); i++) {
                    // Renderers that have no track groups get no button.
                    if (trackInfo.getTrackGroups(i).length == 0) {
                        continue;
                    }

                    Button button = new Button(getApplicationContext());
                    int textId = 0;
                    // renderer type: 1 audio, 2 video, 3 text
                    switch (player.getRendererType(i)) {
                        case C.TRACK_TYPE_AUDIO:
                            textId = R.string.audio;
                            break;
                        case C.TRACK_TYPE_VIDEO:
                            textId = R.string.video;
                            break;
                        case C.TRACK_TYPE_TEXT:
                            textId = R.string.text;
                            break;
                    }

                    // A renderer type other than audio, video or text keeps textId at 0 and gets
                    // no button.
                    if (textId > 0) {
                        button.setText(textId);
                        // onClick reads this renderer index back and passes it to
                        // settingsDialog.show.
                        button.setTag(i);
                        button.setOnClickListener(this);
                        controlsRoot.addView(button);
                    }
                }
            }
        }
    }

    private void cycleResizeMode() {
        // The index is raised first and wraps to 0 when it reaches the map size. Example: 2
        // becomes 3, and 4 becomes 5, which is 5 >= 5, so it wraps to 0.
        int newIndex = (resizeModeIndex += 1) >= resizeModes.size() ? 0 : resizeModeIndex;
        resizeModeIndex = newIndex;

        // The new index is stored right away, so the next onCreate restores this mode.
        ResizeModePreferences.get(this).setResizeMode(newIndex);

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
    public void onVisibilityChange(int visibility) {
        controlsRoot.setVisibility(visibility);
        // VISIBLE restores the status and navigation bars while the layout stays full-screen. GONE
        // hides them in immersive mode. Other values change only controlsRoot.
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
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @SuppressLint("InlinedApi")
    private void showSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    // Internal methods

    @SuppressLint("WrongConstant")
    private void initializePlayer() {
        Intent intent = getIntent();
        // title is optional, and the old title text stays when it is empty.
        String url = getIntent().getStringExtra("url");

        if (titleView != null) {
            String title = getIntent().getStringExtra("title");
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
        }

        // The player and its track selector, dialog and logger are built only when none exists. A
        // retry reuses them and only prepares the source again.
        boolean needNewPlayer = player == null;
        if (needNewPlayer) {
            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(this, trackSelectionFactory);
            settingsDialog = new SettingsDialog(trackSelector, trackSelectionFactory);
            lastTrackGroups = null;
            eventLogger = new EventLogger(trackSelector);

            // Either extra turns on DRM, and drm_scheme wins when both are present.
            if (intent.hasExtra("drm_scheme") || intent.hasExtra("drm_scheme_uuid")) {
                String drmLicenseUrl = intent.getStringExtra("drm_license_url");
                String[] keyRequestPropertiesArray = intent.getStringArrayExtra("drm_key_request_properties");
                boolean multiSession = intent.getBooleanExtra("drm_multi_session", false);

                // Returning here leaves player null, which is why progressHandler and the key
                // handlers check for it.
                if (Util.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    showToastResource(R.string.error_drm_not_supported);
                    return;
                }

                try {
                    String drmSchemeExtra = intent.hasExtra("drm_scheme") ? "drm_scheme" : "drm_scheme_uuid";
                    UUID drmSchemeUuid = Util.getDrmUuid(intent.getStringExtra(drmSchemeExtra));
                    drmSessionManager = createDrmSessionManager(drmSchemeUuid, drmLicenseUrl, keyRequestPropertiesArray, multiSession);
                } catch (UnsupportedDrmException e) {
                    // An unsupported scheme gets its own message, and any other reason gets the
                    // generic DRM error. Both paths return without building a player.
                    int errorStringId = e.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME ? R.string.error_drm_unsupported_scheme : R.string.error_drm_unknown;
                    showToastResource(errorStringId);
                    return;
                }
            }

            player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON))
                    .setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();
            player.addListener(new PlayerEventListener());
            // The logger hears the player, its media sources, metadata, audio and video alike.
            player.addAnalyticsListener(eventLogger);

            playerView.setPlayer(player);
            // The local playWhenReady flag is set along with the player, so the first center key
            // press pauses playback.
            player.setPlayWhenReady(true);
            playWhenReady = true;
            debugViewHelper = new DebugTextViewHelper(player, debugTextView);
            debugViewHelper.start();
        }

        if (needNewPlayer || needsRetry) {
            // An empty override extension makes buildMediaSource infer the type from the URL
            // itself.
            MediaSource mediaSource = buildMediaSource(Uri.parse(url), "");

            // The looping wrapper restarts the source from the start each time it ends.
            LoopingMediaSource loopingMediaSource = new LoopingMediaSource(mediaSource);
            player.prepare(loopingMediaSource);
            // A retry hides the retry button again. onClick calls this same method for the button.
            retryButton.setVisibility(View.GONE);
            updateTrackButtons();
        }
        playerView.showController();
    }

    private DrmSessionManager createDrmSessionManager(UUID uuid, String licenseUrl, String[] keyRequestPropertiesArray,
                                                       boolean multiSession) throws UnsupportedDrmException {
        // License requests go through the shared HTTP factory without the bandwidth meter.
        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenseUrl, createHttpDataSourceFactory(false));
        // the properties come as name, value pairs
        if (keyRequestPropertiesArray != null) {
            // The bound length - 1 drops an unpaired last entry. Example: ["A","1","B"] sets only
            // A=1.
            for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i], keyRequestPropertiesArray[i + 1]);
            }
        }
        // FrameworkMediaDrm.newInstance throws UnsupportedDrmException when the device lacks the
        // scheme, and initializePlayer turns that into a toast.
        return new DefaultDrmSessionManager(uuid, FrameworkMediaDrm.newInstance(uuid), drmCallback, null, multiSession);
    }

    private void releasePlayer() {
        if (player != null) {
            // The debug helper is stopped before the player is released, because it polls that
            // player.
            debugViewHelper.stop();
            debugViewHelper = null;
            player.release();
            player = null;
            // These are cleared along with the player, so the next initializePlayer builds a fresh
            // set. lastTrackGroups is reset there too.
            trackSelector = null;
            settingsDialog = null;
            eventLogger = null;
        }
    }

    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {

        // content type from the URI, or from the extension when one is given
        int type = TextUtils.isEmpty(overrideExtension) ? Util.inferContentType(uri) : Util.inferContentType('.' + overrideExtension);

        // Every HTTP request made through these factories carries the user agent stored in
        // preferences.
        String userAgent = preferences.getString("UserAgent");

        DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent, null);

        DefaultDataSourceFactory defaultDataSourceFactory =
                new DefaultDataSourceFactory(getApplicationContext(), null, httpDataSourceFactory);

        switch (type) {
            case C.TYPE_DASH:
                // For DASH and SmoothStreaming, chunks load through the user-agent factory and the
                // manifest through the shared factory from PlayerComponents. HLS and progressive
                // sources use the user-agent factory for everything.
                return new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(defaultDataSourceFactory),
                        createDataSourceFactory(false)).setDrmSessionManager(drmSessionManager).createMediaSource(MediaItem.fromUri(uri));
            case C.TYPE_SS:
                return new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(defaultDataSourceFactory),
                        createDataSourceFactory(false)).setDrmSessionManager(drmSessionManager).createMediaSource(MediaItem.fromUri(uri));
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(defaultDataSourceFactory).setDrmSessionManager(drmSessionManager).createMediaSource(MediaItem.fromUri(uri));
            case C.TYPE_OTHER: // other; 3 is RTSP
                return new ProgressiveMediaSource.Factory(defaultDataSourceFactory).setDrmSessionManager(drmSessionManager)
                        .createMediaSource(MediaItem.fromUri(uri));
            default: {
                // Any content type not handled above throws here, before the player is prepared.
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    private DataSource.Factory createDataSourceFactory(boolean useBandwidthMeter) {
        return PlayerComponents.getInstance().createDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
    }

    private HttpDataSource.Factory createHttpDataSourceFactory(boolean useBandwidthMeter) {
        return PlayerComponents.getInstance().createHttpDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
    }


    private void toggleFullscreen() {
        int orientation = getRequestedOrientation();

        // && binds tighter than ||. Any orientation other than portrait or sensor portrait,
        // including the unspecified start, switches to portrait. Portrait switches to sensor
        // landscape, so successive presses alternate.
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

    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        // Only errors whose type is 0 (source) are checked. The whole cause chain is walked, not just
        // the first cause.
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        // For example, a source exception whose cause chain holds a BehindLiveWindowException at
        // any depth returns true.
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    private class PlayerEventListener implements Player.EventListener {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == Player.STATE_BUFFERING) {
                showLoader();
            } else if (playbackState == Player.STATE_ENDED) {
                showControls();
            } else if (playbackState == Player.STATE_READY) {
                hideLoader();
            }
            // Track buttons are rebuilt on every state change, including buffering and ended.
            updateTrackButtons();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            String errorString = null;
            // Only decoder initialization failures in renderers get a message. Every other error
            // skips the toast but still follows the retry path below.
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof DecoderInitializationException) {
                    DecoderInitializationException decoderInitializationException = (DecoderInitializationException) cause;
                    // A null codecInfo means no decoder was created: the query failed, no secure
                    // decoder was found, or no decoder exists for the MIME type. A non-null one
                    // names the decoder that failed to start.
                    if (decoderInitializationException.codecInfo == null) {
                        if (decoderInitializationException.getCause() instanceof DecoderQueryException) {
                            errorString = getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString = getString(R.string.error_no_secure_decoder,
                                    decoderInitializationException.mimeType);
                        } else {
                            errorString = getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                        }
                    } else {
                        errorString = getString(R.string.error_instantiating_decoder,
                                decoderInitializationException.codecInfo.name);
                    }
                }
            }
            if (errorString != null) {
                showToast(errorString);
            }
            needsRetry = true;
            // Falling behind the live window rebuilds playback at once, because needsRetry is now
            // true and the existing player prepares the source again. Other errors leave the
            // controls shown with the loader hidden.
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
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            updateTrackButtons();
            // The array is compared by reference, so the support toasts fire once per new set of
            // track groups and not on every call.
            if (trackGroups != lastTrackGroups) {
                MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (trackInfo != null) {
                    // renderer 2 is video, 1 is audio; support value 1 means unsupported tracks
                    if (trackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showToastResource(R.string.error_unsupported_video);
                    }
                    if (trackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO) == MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showToastResource(R.string.error_unsupported_audio);
                    }
                }
                lastTrackGroups = trackGroups;
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void seekBy(float offset) {
        // Example with position 60000 and duration 600000: offset 0.05 gives min(100000, 540000) ×
        // 0.05 = 5000, so the target is 65000 and the overlay shows "+5s". A second repeat at 0.10
        // gives 70000, because the player has not moved yet.
        long position = player.getCurrentPosition();
        long duration = player.getDuration();
        // The span is the remaining time, capped at 100 s, for both directions. Near the end the
        // left-hand steps shrink too: position 590000 with offset -0.05 gives -500.
        long diff = (long) (Math.min(100 * 1000, duration - position) * offset);

        this.seekPositionMs = position + diff;

        if (seekPositionMs > duration) {
            seekPositionMs = duration;
        } else if (seekPositionMs <= 0) {
            seekPositionMs = 0;
            diff = -position;
        }
        int diffSeconds = (int) diff;

        // Integer division truncates toward zero, so any jump under one second shows no overlay,
        // though seekPositionMs still changes.
        diffSeconds /= 1000;
        if (diffSeconds != 0) {
            seekHideCounter = 0;
            seekCenterLayout.setVisibility(View.VISIBLE);

            String symbol = diffSeconds > 0 ? "+" : "";
            seekSecondsTextView.setText(symbol + diffSeconds + "s");
            seekCurrentTextView.setText(formatTime(seekPositionMs) + "/" + formatTime(player.getDuration()));

        }

    }


    private static String formatTime(long position) {
        // Example: 3725000 ms is 3725 s, which gives "01:02:05". 65000 ms gives "01:05", with no
        // hours field.
        int totalSeconds = (int) (position / 1000);
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Local mirror of the player's play-when-ready state, read by the center key. It starts false
     * until initializePlayer builds a player.
     */
    private boolean playWhenReady = false;

    private void adjustVolume(float offset) {

        volumeCenterLayout.setVisibility(View.VISIBLE);

        if (initialVolume == -1) {
            initialVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (initialVolume < 0) {
                initialVolume = 0;
            }
        }

        // offset arrives as +1 or -1 from onKeyDown, so the new index is one step from the current
        // volume, clamped to 0..maxVolume.
        int index = (int) offset + initialVolume;

        if (index > maxVolume)
            index = maxVolume;
        else if (index < 0)
            index = 0;

        // change sound
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);

        // Update the volume overlay
        int percent = (int) (index * 1.0 / maxVolume * 100);
        String text = percent + "%";
        int resId = R.drawable.ic_volume;
        if (percent == 0) {
            text = context.getString(R.string.volume_mute);
            resId = R.drawable.ic_volume_off;
        }
        volumeTextView.setText(text);
        volumeImageView.setImageResource(resId);

        // Setting the counter to 0 keeps the overlay up for two more progressHandler ticks.
        volumeHideCounter = 0;
        initialVolume = -1;
        verticalVolumeOffset = 0;
    }

    private void updateSeekProgress(long position, long duration) {
        // Example: 30000 of 120000 ms gives 25. A result of 0 or below sets the bar to 0.
        long progressVal = (position * 100) / duration;
        if (progressVal > 0) {
            customProgressBar.setProgress((int) progressVal);
        } else {
            customProgressBar.setProgress(0);
        }
    }

    private void showSettings() {
        try {
            if (trackSelector.getCurrentMappedTrackInfo() != null)
                settingsDialog.show(this, null, trackSelector.getCurrentMappedTrackInfo(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TAG", "onClick: " + e.getMessage());
        }
    }

    /**
     * Writes into the views stored by the most recent onCreate.
     */
    public static void showOverlayText(String text, String resolutions) {
        resizeTextView.setText(text);
        resolutionsTextView.setText(resolutions);
    }
}
