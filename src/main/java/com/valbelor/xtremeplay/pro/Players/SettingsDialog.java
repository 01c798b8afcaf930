package com.valbelor.xtremeplay.pro.Players;

import android.app.Activity;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;
import com.google.android.exoplayer2.ui.TrackSelectionDialogBuilder;

/**
 * The track choice of one renderer (audio, video or text). ExoPlayer's own dialog lists the
 * renderer's current tracks and applies the choice to the track selector.
 */
public class SettingsDialog {

    private final DefaultTrackSelector trackSelector;
    // With an adaptive factory, several tracks may be chosen to adapt between.
    private final ExoTrackSelection.Factory adaptiveTrackSelectionFactory;

    public SettingsDialog(DefaultTrackSelector trackSelector, ExoTrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.trackSelector = trackSelector;
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }

    // The dialog reads the selector's current track info itself, which is the one passed here.
    public void show(Activity activity, CharSequence title, MappedTrackInfo trackInfo, int rendererIndex) {
        new TrackSelectionDialogBuilder(activity, title, trackSelector, rendererIndex)
                .setAllowAdaptiveSelections(adaptiveTrackSelectionFactory != null)
                .build()
                .show();
    }
}
