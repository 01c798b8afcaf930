/*
 * Binds live channels to RecyclerView rows and turns taps into playback, EPG screens or favorite
 * changes. Two lists are kept: allChannels, which name searches read, and filteredChannels, which
 * holders and click handlers index by position. Each bind starts an EpgLoader thread that reads
 * the channel's programmes from FavoriteStores.epgStore once FavoritesFlags.epgLoaded is set. The
 * loader posts an EpgUpdater to the UI thread, which fills the row only if the holder has not been
 * bound again. Stream URLs are built from the Host, Username, Password and StreamFormat values in
 * PreferenceStore, and each method that reads them first reassigns the static settings field.
 */
package app.ui.adapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import app.data.FavoriteStores;
import app.data.FavoritesFlags;
import app.imagecache.RequestManager;
import com.valbelor.xtremeplay.prp.Activity.EPGTableActivity;
import com.valbelor.xtremeplay.prp.Activity.LiveChannelsActivity;
import com.valbelor.xtremeplay.prp.Fragments.DisplayFloat;
import com.valbelor.xtremeplay.prp.Fragments.EPGTable;
import com.valbelor.xtremeplay.prp.Models.Channel;
import com.valbelor.xtremeplay.prp.Models.Programme;
import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.Utils.AppUtils;
import com.valbelor.xtremeplay.prp.Utils.PreferenceStore;
import com.valbelor.xtremeplay.prp.Utils.TimeZoneFormatter;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/*
This class is for RecyclerView(RecyclerView.Adapter)
For show live videos in ChannelHolder view
 */

public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared by every instance and by the static helpers; each method that reads it reloads it
     * first, so no earlier value is relied on.
     */
    public static PreferenceStore settings;
    /**
     * Full list that filterByName searches: the constructor's list, grown by addChannels.
     */
    private List<Channel> allChannels = new ArrayList<>();              // read all channels
    /**
     * The rows on screen; every holder position, click and EPG loader indexes this list, not
     * allChannels.
     */
    List<Channel> filteredChannels;                                     // filtered channels
    Context context;                                                    // app context
    private int lastPosition = -1;                                      // last bound position, for the item animation
    /**
     * Set from showEpg; when true, toggling a favorite also reports the row as removed before
     * reporting it changed.
     */
    private boolean epgEnabled = false;


    public ChannelAdapter(RecyclerView recyclerView,
                          Context context,
                          List<Channel> channels,
                          final boolean showEpg) {

        // Both fields start as the same list object. The addAll in addChannels therefore writes
        // into the list passed here, and that list stays visible until a filter or a new batch
        // replaces filteredChannels.
        this.filteredChannels = channels;
        this.allChannels = channels;
        this.context = context;
        this.epgEnabled = showEpg;
        // GridLayoutManager extends LinearLayoutManager, so this cast holds for both the linear
        // and the grid row modes.
        LinearLayoutManager layoutManager  = (LinearLayoutManager)recyclerView.getLayoutManager();

        // RecyclerView Scroll Listener
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                layoutManager.findLastVisibleItemPosition();
                layoutManager.getItemCount();
            }
        });

    }

    // Format programme start (0) or stop time in the EPG time zone
    @SuppressLint("SimpleDateFormat")
    private String formatEpgTime(final Programme programme, final int startOrStop) {
        // Unless auto mode is on, only the text before the first space of EPGTimeZone is used; a
        // value with no space is used whole.
        settings                = PreferenceStore.getInstance(context);
        String defTimeZone      = settings.getString("EPGTimeZone");
        boolean autoTimeZone    = settings.getBoolean("EPGAutoTimeZone");
        String[] timeZones      = defTimeZone.split(" ");
        // In auto mode the device's default zone, written as a GMT offset by TimeZoneFormatter,
        // replaces the stored zone.
        if (autoTimeZone) defTimeZone = TimeZoneFormatter.formatGmtOffset(TimeZone.getDefault());
        else defTimeZone = timeZones[0];
        // Any nonzero startOrStop, not only 1, selects the stop time.
        return AppUtils.formatTime(startOrStop == 0 ? programme.getStart() : programme.getStop(), defTimeZone);
    }

    // Open channel in fragment
    public static void showInLiveFragment(Context context, final Channel channel) {
        settings                    = PreferenceStore.getInstance(context);
        final String host           = settings.getString("Host");
        final String user           = settings.getString("Username");
        final String pass           = settings.getString("Password");
        final String streamFormat   = settings.getString("StreamFormat");
        final String streamPath     = "live/";
        final String streamUrl      = host + streamPath + user + "/" + pass + "/" +
                                      channel.getStream_id() + streamFormat;
        try {
            Fragment fragment = new EPGTable();
            Bundle data = new Bundle();
            // The context must be an AppCompatActivity; otherwise the cast throws and the catch
            // only prints the trace, so neither the EPG fragment nor playback starts.
            FragmentManager fragmentManager = ((AppCompatActivity)context).getSupportFragmentManager();
            // The top back-stack entry, if any, is popped before the replacement, and this
            // transaction is never added to the back stack itself.
            fragmentManager.popBackStack();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            data.putInt("id", channel.getStream_id());
            data.putString("title", channel.getName());
            fragment.setArguments(data);
            fragmentTransaction.replace(R.id.fragmentEPGTable, fragment);
            fragmentTransaction.commit();
            // Playback uses the same URL that the floating and external players build.
            if (streamUrl != null) LiveChannelsActivity.playChannel(context, channel.getName(), streamUrl);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Open EPG Table activity
    private void openEpgActivity(Channel channel) {
        Intent instantEpgIntent = new Intent(context, EPGTableActivity.class);
        instantEpgIntent.putExtra("id", channel.getStream_id());
        instantEpgIntent.putExtra("title", channel.getName());
        // Besides the stream id and title, the EPG channel id goes to EPGTableActivity under
        // epg_id.
        instantEpgIntent.putExtra("epg_id", channel.getEpg_channel_id());
        context.startActivity(instantEpgIntent);
    }

    // Add channel to favorites or remove it
    private void toggleFavorite(Channel channel, int pos) {
        settings                  = PreferenceStore.getInstance(context);
        final String userName     = settings.getString("Username");
        // Membership is tested with indexOf on the Channel object, but removal finds its index
        // with indexOfName, so the first entry with the same name is removed.
        if (FavoriteStores.favoriteChannels.indexOf(channel) == -1) {
            FavoriteStores.favoriteChannels.add(channel);
        } else {
            FavoriteStores.favoriteChannels.removeAt(FavoriteStores.favoriteChannels.indexOfName(channel.getName()));
        }
        // The list is saved under the current user name after every toggle; a failed write is only
        // printed and the in-memory change stays.
        try { FavoriteStores.favoriteChannels.save(context, userName); } catch (IOException ex) { ex.printStackTrace(); }
        if (epgEnabled) notifyItemRemoved(pos);
        // onBindViewHolder rereads favorite membership, so this redraw switches the heart icon.
        notifyItemChanged(pos);                              // update view
    }

    // Show floating player
    public static void showFloatingPlayer(Context context, final Channel channel) {
        settings                    = PreferenceStore.getInstance(context);
        final String host           = settings.getString("Host");
        final String user           = settings.getString("Username");
        final String pass           = settings.getString("Password");
        final String streamFormat   = settings.getString("StreamFormat");
        final String streamPath     = "live/";
        final String streamUrl      = host + streamPath + user + "/" + pass + "/" +
                channel.getStream_id() + streamFormat;
        // This builds the same URL as showInLiveFragment but hands it to DisplayFloat as "url" in
        // fragmentDisplayFloat. There is no try here, so a context that is not an
        // AppCompatActivity throws to the caller.
        Fragment fragment = new DisplayFloat();
        Bundle data = new Bundle();
        FragmentManager fragmentManager = ((AppCompatActivity)context).getSupportFragmentManager();
        fragmentManager.popBackStack();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        data.putString("url", streamUrl);
        fragment.setArguments(data);
        fragmentTransaction.replace(R.id.fragmentDisplayFloat, fragment);
        fragmentTransaction.commit();
    }

    // Start playing channel
    private void playChannel(Channel channel) {
        // A local store is used here, so this path leaves the static settings field untouched.
        PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
        boolean playerMode = preferenceStore.getBoolean("PlayerMode");
        int internalVideoMode = preferenceStore.getInt("InternalPlayerSetMode");

        // if player mode true and internal mode 0 - show floating window
        // External player otherwise
        if (playerMode && internalVideoMode == 0)
            showFloatingPlayer(context, channel);
        else
            playExternal(context, channel);
    }

    // Show options dialog
    private void showChannelOptions(Channel channel, final int position) {
        try {
            // The menu is offered only when the store has programmes under the channel's name;
            // with none, the long press plays the channel straight away.
            if (FavoriteStores.epgStore.countProgrammes(channel.getName()) > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
                builder.setItems(R.array.live_select_arraylist, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int selected) {
                        // Selections map 0 to play, 1 to EPG and 2 to favorite, so the item order
                        // of live_select_arraylist must match.
                        if (selected == 0) playChannel(channel);
                        if (selected == 1) {
                            // The floating player is stopped before the EPG opens; if stopping
                            // fails, the trace is printed and the EPG still opens.
                            try { DisplayFloat.stopPlayback(); } catch (Exception ex) { ex.printStackTrace(); }
                            openEpgActivity(channel);
                        }
                        // position is the one captured when the dialog was built, and the favorite
                        // redraw notifies that index.
                        if (selected == 2) toggleFavoriteWithPermission(channel, position);
                    }
                });
                builder.create().show();
            } else {
                playChannel(channel);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Launch external player
    public static void playExternal(Context context, final Channel channel) {
        settings                  = PreferenceStore.getInstance(context);
        final String host         = settings.getString("Host");
        final String user         = settings.getString("Username");
        final String pass         = settings.getString("Password");
        final String streamFormat = settings.getString("StreamFormat");
        final String streamPath   = "live/";
        final String streamUrl    = host + streamPath + user + "/" + pass + "/" +
                channel.getStream_id() + streamFormat;
        // AppUtils.playStream receives the channel name as the title along with the built URL.
        AppUtils.playStream(context, channel.getName(), streamUrl);
    }

    /* Checking permissions for Android 6 + */
    private void toggleFavoriteWithPermission(Channel channel, int position) {
        // On Android 6 and later, if either storage permission is missing, this only requests both
        // with request code 200 and returns; the favorite is not toggled by this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasStoragePermission()) {
                String permissions[] = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // The context must be an Activity for the permission request.
                ActivityCompat.requestPermissions((Activity) context, permissions, 200);
            } else {
                toggleFavorite(channel, position);
            }
        } else { toggleFavorite(channel, position); }
    }

    private boolean hasStoragePermission() {
        int readPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // True only when read and write are both granted; either one missing gives false.
        return readPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public int getItemCount() {
        // A null visible list reads as zero rows.
        return filteredChannels == null ? 0 : filteredChannels.size();
    }

    // Filter data by name
    public void filterByName(String name) {
        // A fresh list is built, so after a filter the visible list no longer shares an object
        // with allChannels.
        filteredChannels = new ArrayList<>();
        for (Channel channel : allChannels) {
            // The match is a case-insensitive substring test, in allChannels order. An empty name
            // keeps every channel, and a null name or channel name throws.
            if (channel.getName().toLowerCase().contains(name.toLowerCase())) {
                filteredChannels.add(channel);
            }
        }
        notifyDataSetChanged();            // refresh view
    }

    public void addChannels(List<Channel> channels) {
        // New channels are appended to the search list, but the visible list becomes only this
        // batch, so the rows shown before are replaced.
        this.allChannels.addAll(channels);
        // The batch object itself becomes the visible list, so positions restart at 0 for the new
        // rows.
        this.filteredChannels = channels;           // show all channels by default
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        settings            = PreferenceStore.getInstance(context);
        // LiveLayoutMode is read for each new holder, so a changed setting reaches only holders
        // created afterwards; recycled holders keep their layout.
        int layoutMode      = settings.getInt("LiveLayoutMode");

        // Linear layout
        if (layoutMode == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.channel_linearlayout, parent, false);
            return new ChannelAdapter.ChannelHolder(view);
        }
        // Grid layout
        else if (layoutMode == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.channel_gridlayout, parent, false);
            return new ChannelAdapter.ChannelHolder(view);
        }

        // Unknown view
        else {
            return null;
        }
    }

    @SuppressLint({"SimpleDateFormat", "SetTextI18n"})
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        if (holder instanceof ChannelAdapter.ChannelHolder) {
            final int position = pos;
            final ChannelAdapter.ChannelHolder channelHolder = (ChannelAdapter.ChannelHolder) holder;
            // An empty icon string hides the logo with INVISIBLE, so the row keeps its space; the
            // icon value must not be null.
            if (filteredChannels.get(pos).getStream_icon().length()>0) {
                channelHolder.logoView.setVisibility(View.VISIBLE);
                channelHolder.logoView.setImageUrl(filteredChannels.get(pos).getStream_icon(),
                        RequestManager.getInstance(context).getImageLoader());
            }
            else {
                channelHolder.logoView.setVisibility(View.INVISIBLE);
            }
            channelHolder.nameView.setText(filteredChannels.get(pos).getName());
            // Numbers follow the shown order, so the first row reads "1. " plus the title_channel
            // text, even after filtering.
            channelHolder.numberView.setText(String.valueOf(pos+1) + ". " + context.getString(R.string.title_channel));
            channelHolder.epgIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is replaced at each bind and uses the position from that bind.
                    openEpgActivity(filteredChannels.get(pos));
                }
            });

            // Setting EPG data in a new thread
            EpgLoader epgLoader = new EpgLoader(ChannelAdapter.this, position, channelHolder);
            channelHolder.epgLoader = epgLoader;
            // A new thread is started on every bind, including each rebind while the list scrolls.
            Thread threadEpg = new Thread(epgLoader);
            threadEpg.start();

            // Favorite state
            if (FavoriteStores.favoriteChannels.contains(filteredChannels.get(position)))
                channelHolder.favoriteButton.setImageResource(R.drawable.ic_favorite_active);
            else
                channelHolder.favoriteButton.setImageResource(R.drawable.ic_favorite);

            // add channel to favorites
            channelHolder.favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This uses the position from this bind for both the channel and the row to
                    // refresh.
                    toggleFavoriteWithPermission(filteredChannels.get(position), position);
                }
            });

            // animate the item, from the bottom when moving down the list
            Animation animation = AnimationUtils.loadAnimation(context,
                    (position > lastPosition) ? R.anim.up_from_bottom : android.R.anim.slide_in_left);
            holder.itemView.startAnimation(animation);
            // lastPosition starts at -1, so the first bind at position 0 slides up from the
            // bottom; binding 9 right after 10, when scrolling back, slides in from the left.
            lastPosition = position;
        }
    }

    // View holder code
    class ChannelHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, View.OnLongClickListener {

        ImageView favoriteButton;
        NetworkImageView logoView;
        ImageView epgIconView;
        TextView nameView;
        TextView numberView;
        /**
         * durationView receives the current programme title or the epg_error text, not a duration.
         */
        TextView durationView;
        TextView epgStartView;
        TextView epgEndView;
        ProgressBar epgProgress;
        // The EPG loader of the latest bind; an earlier one's update is dropped.
        EpgLoader epgLoader;

        public ChannelHolder(View view) {
            super(view);
            favoriteButton  = view.findViewById(R.id.chFavorite);
            logoView        = view.findViewById(R.id.channel_logo);
            epgIconView     = view.findViewById(R.id.epg_icon);
            nameView        = view.findViewById(R.id.channel_name);
            numberView      = view.findViewById(R.id.channel_number);
            durationView    = view.findViewById(R.id.episode_duration);
            epgStartView    = view.findViewById(R.id.epg_start);
            epgEndView      = view.findViewById(R.id.epg_end);
            epgProgress     = view.findViewById(R.id.progressEPG);
            // The whole row handles tap and long press, while the favorite and EPG icons get their
            // own listeners at bind time.
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Without network only a toast is shown. Large screens show the EPG fragment and play
            // beside it, and other screens go through playChannel's choice of player.
            if (AppUtils.isNetworkAvailable(context)) {
                if (AppUtils.isLargeScreen(context))
                    showInLiveFragment(context, filteredChannels.get(this.getAdapterPosition()));
                else {
                    playChannel(filteredChannels.get(this.getAdapterPosition()));
                }
            } else AppUtils.showToast(context, context.getString(R.string.network_error));
        }

        @Override
        public boolean onLongClick(View view) {
            if (AppUtils.isNetworkAvailable(context)) {
                if (AppUtils.isLargeScreen(context)) {
                    // On a large screen a long press toggles the favorite directly; elsewhere it
                    // opens the options menu, or plays when the channel has no programmes.
                    toggleFavoriteWithPermission(filteredChannels.get(this.getAdapterPosition()), this.getAdapterPosition());
                } else {
                    showChannelOptions(filteredChannels.get(this.getAdapterPosition()), this.getAdapterPosition());
                }
            } else AppUtils.showToast(context, context.getString(R.string.network_error));
            // Returning true consumes the long press, so no tap fires after it.
            return true;
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Cancels the pending requests in the shared queue whose tag is true.
        RequestManager.getInstance(context).getRequestQueue().cancelAll(true);
    }

    // Get EPG data and update views
    class EpgLoader implements Runnable {

        final int position;
        final ChannelAdapter.ChannelHolder holder;
        final ChannelAdapter channelAdapter;
        // Read at the bind, so a later search or batch does not change the channel.
        final String channelName;

        /**
         * This runs on the UI thread during bind, so the name is read in step with list changes;
         * run() uses only the copied name.
         */
        EpgLoader(final ChannelAdapter channelAdapter,
                         final int position,
                         final ChannelAdapter.ChannelHolder holder) {
            this.channelAdapter = channelAdapter;
            this.position = position;
            this.holder = holder;
            // get channel name
            this.channelName = filteredChannels.get(position).getName();
        }

        @Override
        public void run() {

            // If the EPG has not finished loading, nothing is posted and the row's EPG views stay
            // as they were.
            if (FavoritesFlags.epgLoaded) {
                final List<Programme> programmes  = FavoriteStores.epgStore.getProgrammes(channelName);
                // Views may only be touched on the UI thread, so the count and list are handed to
                // runOnUiThread; this needs context to be an Activity.
                final int programmesCount = FavoriteStores.epgStore.countProgrammes(channelName);

                // UI updates
                ((Activity) context).runOnUiThread(new EpgUpdater(this, programmesCount, programmes));

            }

        }

        // EPG updater
        class EpgUpdater implements Runnable {

            /**
             * The loader that posted this update; it is compared with the holder's current loader
             * to spot a rebind.
             */
            final EpgLoader loader;
            final int programmesCount;
            final List<Programme> programmes;

            EpgUpdater(EpgLoader loader, final int programmesCount, final List<Programme> programmes) {
                this.loader = loader;
                this.programmesCount = programmesCount;
                this.programmes = programmes;
            }

            @Override
            public void run() {
                // The holder was bound again since (recycled or the list changed).
                if (loader.holder.epgLoader != loader) return;
                // When programmesCount is positive, the last programme in the list is shown (count 3
                // shows index 2).
                if (programmesCount > 0) {
                    Programme programme = programmes.get(programmesCount - 1);

                    loader.holder.durationView.setText(programme.getTitle());
                    // formatEpgTime rereads the time-zone settings on every call, and the same
                    // programme is formatted again for the progress.
                    loader.holder.epgStartView.setText(formatEpgTime(programme,0));
                    loader.holder.epgEndView.setText(formatEpgTime(programme,1));

                    Calendar calendar = Calendar.getInstance();
                    int progress = 0;
                    @SuppressLint("SimpleDateFormat")
                    String currentTime = new SimpleDateFormat("HH:mm").format(calendar.getTime());

                    // getProgressPercent gets the device-zone time as HH:mm, plus the start and
                    // stop formatted in the EPG zone chosen by formatEpgTime.
                    progress = AppUtils.getProgressPercent(currentTime, formatEpgTime(programme,0), formatEpgTime(programme,1));

                    loader.holder.epgProgress.setVisibility(View.VISIBLE);
                    loader.holder.epgProgress.setProgress(progress);
                }
                else {
                    // With no programmes the bar is removed with GONE, the times are cleared and
                    // the epg_error text replaces the title.
                    loader.holder.epgProgress.setVisibility(View.GONE);
                    loader.holder.epgStartView.setText("");
                    loader.holder.epgEndView.setText("");
                    loader.holder.durationView.setText(context.getText(R.string.epg_error));
                }
            }
        }
    }
}
