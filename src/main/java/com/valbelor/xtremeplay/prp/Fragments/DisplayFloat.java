package com.valbelor.xtremeplay.prp.Fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.Utils.PreferenceStore;

import tcking.github.com.giraffeplayer2.VideoView;
import tcking.github.com.giraffeplayer2.h;
import tcking.github.com.giraffeplayer2.p;

/**
 * Hosts one video view. The view and the last URL are static so that stopPlayback can be called
 * without an instance.
 */
public class DisplayFloat extends Fragment {
    @SuppressLint("StaticFieldLeak")
    public static VideoView videoView;
    public static String url;
    public PreferenceStore prefs;

    public DisplayFloat() {
    }

    /**
     * Does nothing when no view has been created yet. If either player call throws, the exception
     * is printed and the view stays visible.
     */
    public static void stopPlayback() {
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
    public View a(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View myFragment = layoutInflater.inflate(R.layout.fragment_displayfloat, viewGroup, false);
        // The view starts hidden and is shown only when playUrl runs with a non-null "url"
        // argument.
        videoView = myFragment.findViewById(R.id.display_float);
        videoView.setVisibility(View.GONE);
        prefs = PreferenceStore.getInstance(f());
        Bundle extras = k();
        if (extras != null) {
            url = extras.getString("url");
            if (url != null) {
                playUrl(url);
            }
        }
        return myFragment;
    }


    /**
     * Needs the view to have been created first, because prefs and videoView are assigned there.
     * The header is sent as "User-Agent:" plus the stored value, with no space.
     */
    public void playUrl(String url) {
        String user_agent = prefs.getString("UserAgent");
        videoView.setVisibility(View.VISIBLE);
        videoView.a(url).getPlayer().start();
        videoView.getPlayer().f(2);
        videoView.getPlayer().a(3);
        p op = videoView.getPlayer().f();
        op.a(h.a(4, "subtitle", 1L));
        op.a(h.a(4, "framedrop", 5L));
        op.a(h.a(1, "multiple_requests", 1L));
        op.a(h.a(1, "headers", "User-Agent:" + user_agent));
        op.a(h.a(2, "skip_loop_filter", 48L));
    }


    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
    }

}
