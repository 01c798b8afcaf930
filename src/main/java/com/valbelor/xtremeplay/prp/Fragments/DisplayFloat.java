/*
 * A fragment that plays one video stream in a VideoView. The view is hidden until a stream starts.
 * onCreateView inflates the layout, stores the VideoView in a static field and loads the
 * preference store. If the arguments carry a "url", it then plays it through playUrl. Because the
 * view is static, stopPlayback can be called without a fragment instance to release the player and
 * hide the view. playUrl needs onCreateView to have run first, because it uses both the view and
 * the preferences.
 */
package com.valbelor.xtremeplay.prp.Fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.Utils.PreferenceStore;

import tcking.github.com.giraffeplayer2.Option;
import tcking.github.com.giraffeplayer2.VideoInfo;
import tcking.github.com.giraffeplayer2.VideoView;

public class DisplayFloat extends Fragment {
    @SuppressLint("StaticFieldLeak")
    public static VideoView videoView;
    /**
     * The last "url" argument read in onCreateView, kept even when it is null.
     */
    public static String url;
    public PreferenceStore prefs;

    public DisplayFloat() {
    }

    /**
     * If release throws, the catch prints the error and the view stays visible, because hiding it
     * is the last step.
     */
    public static void stopPlayback() {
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
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false, so the fragment manager adds the view to the container itself.
        View myFragment = layoutInflater.inflate(R.layout.fragment_displayfloat, viewGroup, false);
        videoView = myFragment.findViewById(R.id.display_float);
        videoView.setVisibility(View.GONE);
        // Loaded before playUrl runs below, because playUrl reads the user agent from it.
        prefs = PreferenceStore.getInstance(getActivity());
        Bundle extras = getArguments();
        if (extras != null) {
            url = extras.getString("url");
            // With no URL the view stays hidden and nothing is requested.
            if (url != null) {
                playUrl(url);
            }
        }
        return myFragment;
    }


    /**
     * The player options are added to the player's VideoInfo after the path is set and before
     * start. The stored user agent is sent as a request header.
     */
    public void playUrl(String url) {
        String user_agent = prefs.getString("UserAgent");
        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoPath(url);
        videoView.getPlayer().setDisplayModel(2);
        videoView.getPlayer().aspectRatio(3);
        VideoInfo op = videoView.getPlayer().getVideoInfo();
        op.addOption(Option.create(4, "subtitle", 1L));
        op.addOption(Option.create(4, "framedrop", 5L));
        op.addOption(Option.create(1, "multiple_requests", 1L));
        op.addOption(Option.create(1, "headers", "User-Agent:" + user_agent));
        op.addOption(Option.create(2, "skip_loop_filter", 48L));
        // Started once its options and header are set, so the stream request carries them.
        videoView.getPlayer().start();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
