/*
 * Shows series in a RecyclerView as grid or list rows, chosen by the SeriesLayoutMode preference,
 * and opens SeriesInfoActivity with the tapped series' id and name. setSeries feeds both the full
 * list that filter searches and the visible list that is bound. filter rebuilds the visible list
 * by case-insensitive name match, and both reapply the SeriesSortMode order. Each holder keeps the
 * layout mode read when it was created, and binding fills only the views for that mode. Items
 * animate in, rising from below when the bound position passes the last one.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.imagecache.RequestManager;
import com.android.volley.toolbox.NetworkImageView;
import com.valbelor.xtremeplay.prp.Activity.SeriesInfoActivity;
import com.valbelor.xtremeplay.prp.Models.Series;
import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.Utils.AppUtils;
import com.valbelor.xtremeplay.prp.Utils.PreferenceStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SeriesAdapter extends RecyclerView.Adapter<SeriesAdapter.SeriesViewHolder> {

    private Context context;
    /**
     * The list actually bound; after setSeries it is the caller's own list, which sortSeries then
     * reorders in place.
     */
    private List<Series> visibleSeries;

    private PreferenceStore prefs;
    /**
     * Accumulates across setSeries calls, so calling it twice with the same data makes filter find
     * duplicates.
     */
    private List<Series> allSeries = new ArrayList<>();
    /**
     * Last bound position, used to pick the animation direction; starting at -1 makes the first
     * bind count as moving forward.
     */
    private int lastPosition = -1;

    public SeriesAdapter(List<Series> visibleSeries, Context context) {
        this.visibleSeries = visibleSeries;
        this.context = context;
    }

    @Override
    public int getItemCount() {

        if (visibleSeries == null) return 0;
        else return visibleSeries.size();
    }

    @Override
    public SeriesViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {

        View view = null;
        prefs = PreferenceStore.getInstance(context);
        // Mode 0 inflates the grid layout and mode 1 the list layout; no other value inflates
        // anything.
        int layoutMode = prefs.getInt("SeriesLayoutMode");

        if (layoutMode == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.movie_gridlayout, viewGroup, false);
            AppUtils.setupGridItem(view);
        }

        if (layoutMode == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.movie_linearlayout, viewGroup, false);
        }

        return new SeriesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SeriesViewHolder holder, final int position) {

        // Uses the holder's own mode rather than rereading the preference, since its views were
        // inflated for that mode.
        if (holder.layoutMode == 0) {

            // The empty-cover image shows while a URL loads; with no URL it is replaced by the
            // not-available image.
            holder.gridCover.setDefaultImageResId(R.drawable.bg_cover_empty);

            if (visibleSeries.get(position).getCover().length() > 0) {

                String cover = visibleSeries.get(position).getCover();
                holder.gridCover.setImageUrl(cover, RequestManager.getInstance(context).getImageLoader());
            } else {

                holder.gridCover.setDefaultImageResId(R.drawable.bg_cover_not);
                // No URL: a recycled holder drops its earlier cover and shows the default.
                holder.gridCover.setImageUrl(null, RequestManager.getInstance(context).getImageLoader());
            }

            holder.gridName.setText(visibleSeries.get(position).getName());
            holder.gridRating.setText(AppUtils.valueOrDefault(visibleSeries.get(position).getRating(), "0") );
        }


        if (holder.layoutMode == 1) {

            if (visibleSeries.get(position).getCover().length() > 0) {

                holder.linearCover.setImageUrl(visibleSeries.get(position).getCover(),
                        RequestManager.getInstance(context).getImageLoader());
            } else {

                holder.linearCover.setDefaultImageResId(R.drawable.bg_cover_not);
                holder.linearCover.setImageUrl(null, RequestManager.getInstance(context).getImageLoader());
            }

            // Shown when a cover URL fails to load.
            holder.linearCover.setErrorImageResId(R.drawable.bg_cover_empty);
            holder.linearName.setText(visibleSeries.get(position).getName());
            holder.linearDirector.setText(visibleSeries.get(position).getDirector());

            String rating = visibleSeries.get(position).getRating();

            // A null or empty rating shows no stars.
            if (rating != null && rating.length() > 0) {

                // Example: rating "7.6" gives 3.8 stars; text that fails to parse leaves 0.
                float numStars = 0;

                try {
                    // Halve the rating for the rating bar
                    numStars = Float.parseFloat(visibleSeries.get(position).getRating()) / 2;
                } catch (Exception ignored) {
                }

                holder.linearRating.setRating(numStars);
            } else {
                holder.linearRating.setRating(0);
            }
        }

        // Set up animation for items

        Animation animation = AnimationUtils.loadAnimation(context,
                (position > lastPosition) ? R.anim.up_from_bottom
                        : android.R.anim.slide_in_left);

        holder.itemView.startAnimation(animation);
        // A later bind at a smaller position, as when scrolling back, then slides in from the left
        // instead.
        lastPosition = position;
    }

    /**
     * An empty query matches every name, since every string contains "". Uses notifyDataSetChanged
     * because the visible list is replaced wholesale.
     */
    public void filter(String query) {

        visibleSeries = new ArrayList<>();

        for (Series series : allSeries) {

            if (series.getName().toLowerCase().contains(query.toLowerCase())) {
                visibleSeries.add(series);
            }
        }

        sortSeries();
        notifyDataSetChanged();
    }

    /**
     * Announces the new items as inserted at position 0 rather than requesting a full refresh.
     */
    public void setSeries(List<Series> series) {

        allSeries.addAll(series);
        this.visibleSeries = series;
        sortSeries();
        notifyItemRangeInserted(0, series.size());
    }

    /**
     * Modes: 0 keeps input order, 1 name A to Z, 2 name Z to A, 3 rating high to low, 4 rating low
     * to high; any other value leaves the order as it is.
     */
    private void sortSeries() {

        prefs = PreferenceStore.getInstance(context);

        int sortMode = prefs.getInt("SeriesSortMode");

        if (sortMode == 0) return;

        if (sortMode == 1) {
            Collections.sort(visibleSeries, new NameComparator());
            return;
        }

        if (sortMode == 2) {

            Collections.sort(visibleSeries, new NameComparator());
            Collections.reverse(visibleSeries);
            return;
        }

        if (sortMode == 3) {
            Collections.sort(visibleSeries, new RatingComparator());
            return;
        }

        if (sortMode == 4) {

            Collections.sort(visibleSeries, new RatingComparator());
            Collections.reverse(visibleSeries);
        }
    }

    /**
     * Holds views for both layouts; only those for layoutMode are filled during binding.
     */
    class SeriesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        NetworkImageView gridCover;
        TextView gridName;
        TextView gridRating;

        NetworkImageView linearCover;
        TextView linearName;
        TextView linearDirector;
        RatingBar linearRating;

        int layoutMode;

        SeriesViewHolder(View itemView) {

            super(itemView);
            itemView.setOnClickListener(this);
            gridCover = itemView.findViewById(R.id.movie_grid_logo);
            gridName = itemView.findViewById(R.id.movie_grid_name);
            gridRating = itemView.findViewById(R.id.movie_grid_rating);

            linearCover = itemView.findViewById(R.id.movie_linear_logo);
            linearName = itemView.findViewById(R.id.movie_linear_name);
            linearDirector = itemView.findViewById(R.id.movie_linear_added);

            linearRating = itemView.findViewById(R.id.movie_linear_rating);

            prefs = PreferenceStore.getInstance(context);
            // Reads the same preference onCreateViewHolder just used, so both agree unless it
            // changes between the two reads.
            layoutMode = prefs.getInt("SeriesLayoutMode");
        }

        @Override
        public void onClick(View view) {

            Intent intent = new Intent(context, SeriesInfoActivity.class);
            // getAdapterPosition maps the clicked row to its current index in visibleSeries.
            intent.putExtra("id", visibleSeries.get(getAdapterPosition()).getSeries_id());
            intent.putExtra("name", visibleSeries.get(getAdapterPosition()).getName());
            context.startActivity(intent);
        }
    }


    private class NameComparator implements Comparator<Series> {
        @Override
        public int compare(Series first, Series second) {

            // Lowercasing and trimming make "  alpha" and "Alpha" compare equal.
            return first.getName().toLowerCase().trim().compareTo(second.getName().toLowerCase().trim());
        }
    }

    private class RatingComparator implements Comparator<Series> {
        @Override
        public int compare(Series first, Series second) {

            float firstRating = AppUtils.parseRating(first.getRating());
            float secondRating = AppUtils.parseRating(second.getRating());

            // Sorts higher ratings first: 8.0 against 6.5 returns -1, equal ratings return 0, and
            // a lower first rating returns 1.
            if (firstRating > secondRating) return -1;
            else {

                return firstRating == secondRating ? (int) firstRating - (int) secondRating : 1;
            }

        }
    }
}
