package com.valbelor.xtremeplay.pro.Fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.valbelor.xtremeplay.pro.Utils.AppPreferences;
import com.valbelor.xtremeplay.prp.R;

import tcking.github.com.giraffeplayer2.VideoView;
import tcking.github.com.giraffeplayer2.h;
import tcking.github.com.giraffeplayer2.p;

/**
 * Hosts one floating video view. The view and URL are static so releaseVideo can reach them
 * without a fragment instance.
 */
public class DisplayFloat extends Fragment {

    @SuppressLint("StaticFieldLeak")
    public static VideoView videoView;
    public static String videoUrl;
    public AppPreferences prefs;

    /**
     * Does nothing before any view has been created. Any exception while stopping is printed and
     * swallowed, so callers never see a failure.
     */
    public static void releaseVideo() {

        if (videoView != null) {
            try {
                videoView.getPlayer().f(0);
                videoView.getPlayer().l();
                videoView.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void Q() {

        super.Q();
    }

    @Override
    public void R() {

        super.R();
    }

    @Override
    public void S() {

        super.S();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_displayfloat, container, false);

        // Each new creation replaces the static view that releaseVideo acts on.
        videoView = rootView.findViewById(R.id.display_float);

        // Stays hidden until startPlayback runs, so nothing shows without a "url" argument.
        videoView.setVisibility(View.GONE);

        prefs = AppPreferences.getInstance(f());

        Bundle args = k();

        if (args != null) {

            videoUrl = args.getString("url");

            if (videoUrl != null) {
                startPlayback(videoUrl);
            }
        }

        return rootView;
    }

    /**
     * Needs a() to have run first, since prefs and videoView are dereferenced here.
     */
    public void startPlayback(String videoUrl) {

        String UA = prefs.getString("UserAgent");

        videoView.setVisibility(View.VISIBLE);

        videoView.a(videoUrl).getPlayer().start();
        videoView.getPlayer().f(2);
        videoView.getPlayer().a(3);

        p ijkPlayer = videoView.getPlayer().f();

        Long enabled = (long) 1;

        ijkPlayer.a(h.a(4, "subtitle", enabled));
        ijkPlayer.a(h.a(4, "framedrop", 5L));

        ijkPlayer.a(h.a(1, "multiple_requests", enabled));

        // Sent as one header string, e.g. "User-Agent:" plus the stored value.
        ijkPlayer.a(h.a(1, "headers", "User-Agent:" + UA));

        ijkPlayer.a(h.a(2, "skip_loop_filter", 48L));
    }

    @Override
    public void c(Bundle savedInstanceState) {

        super.c(savedInstanceState);
    }

}
