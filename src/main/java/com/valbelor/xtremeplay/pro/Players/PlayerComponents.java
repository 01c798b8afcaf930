package com.valbelor.xtremeplay.pro.Players;

import android.app.Application;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.valbelor.xtremeplay.prp.Utils.PreferenceStore;

/**
 * The app itself (the manifest's application), handing the player the data source factories that
 * it shares. Requests carry the UserAgent preference; the listener, when given, is told of every
 * transfer (the player's bandwidth meter).
 */
public class PlayerComponents extends Application {

    private static PlayerComponents instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static PlayerComponents getInstance() {
        return instance;
    }

    // Reads http(s) through the factory below, and local files, assets and content as well.
    public DataSource.Factory createDataSourceFactory(TransferListener listener) {
        return new DefaultDataSourceFactory(this, listener, createHttpDataSourceFactory(listener));
    }

    public HttpDataSource.Factory createHttpDataSourceFactory(TransferListener listener) {
        return new DefaultHttpDataSourceFactory(PreferenceStore.getInstance(this).getString("UserAgent"), listener);
    }
}
