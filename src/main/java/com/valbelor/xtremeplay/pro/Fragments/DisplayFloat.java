/*
 * Plays one video stream inside a fragment through a GiraffePlayer2 VideoView held in a static
 * field. onCreateView binds and hides the view, then calls startPlayback when the arguments carry
 * a "url" string. startPlayback reads the user agent from PreferenceStore, sets player options and
 * starts the player. The static releaseVideo stops whichever view was bound last, so other code
 * can end playback without a reference to the fragment.
 */
package com.valbelor.xtremeplay.pro.Fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.valbelor.xtremeplay.prp.Utils.PreferenceStore;
import com.valbelor.xtremeplay.prp.R;

import tcking.github.com.giraffeplayer2.Option;
import tcking.github.com.giraffeplayer2.VideoInfo;
import tcking.github.com.giraffeplayer2.VideoView;

public class DisplayFloat extends Fragment {

    @SuppressLint("StaticFieldLeak")
    public static VideoView videoView;
    public static String videoUrl;
    public PreferenceStore prefs;

    public static void releaseVideo() {

        // The null check lets releaseVideo run before any onCreateView. Player exceptions are
        // printed and swallowed, so the caller carries on either way.
        if (videoView != null) {
            try {
                videoView.getPlayer().setDisplayModel(0);
                videoView.getPlayer().release();
                videoView.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_displayfloat, container, false);

        videoView = rootView.findViewById(R.id.display_float);

        // Stays hidden until startPlayback makes it visible, so no empty player shows when the
        // arguments carry no URL.
        videoView.setVisibility(View.GONE);

        prefs = PreferenceStore.getInstance(getActivity());

        Bundle args = getArguments();

        if (args != null) {

            videoUrl = args.getString("url");

            if (videoUrl != null) {
                startPlayback(videoUrl);
            }
        }

        return rootView;
    }

    /**
     * Needs onCreateView() to have run first, since prefs and videoView are dereferenced here.
     */
    public void startPlayback(String videoUrl) {

        String userAgent = prefs.getString("UserAgent");

        videoView.setVisibility(View.VISIBLE);

        videoView.setVideoPath(videoUrl);
        videoView.getPlayer().setDisplayModel(2);
        videoView.getPlayer().aspectRatio(3);

        VideoInfo videoInfo = videoView.getPlayer().getVideoInfo();

        Long enabled = 1L;

        videoInfo.addOption(Option.create(4, "subtitle", enabled));
        videoInfo.addOption(Option.create(4, "framedrop", 5L));

        videoInfo.addOption(Option.create(1, "multiple_requests", enabled));

        // The header value is the stored UserAgent preference prefixed with "User-Agent:", and it
        // is sent with the stream request.
        videoInfo.addOption(Option.create(1, "headers", "User-Agent:" + userAgent));

        videoInfo.addOption(Option.create(2, "skip_loop_filter", 48L));

        // Started once its options and header are set, so the stream request carries them.
        videoView.getPlayer().start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

}
