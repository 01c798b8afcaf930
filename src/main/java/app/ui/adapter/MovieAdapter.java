/*
 * Backs a RecyclerView of movies and draws each row as either a grid cover card or a list row with
 * an added value and star rating, chosen by the "MovieLayoutMode" preference when each holder is
 * built. addMovies and filter replace the shown list, while allMovies keeps every added movie as
 * the source that filter searches. Both reorder through sortMovies using the "MovieSortMode"
 * preference. Row taps hand the movie and its image and name views to the MovieViewBinder, and
 * each row's entry animation depends on whether its position is past the last one bound.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.MovieViewBinder;
import app.imagecache.RequestManager;

import com.android.volley.toolbox.NetworkImageView;
import com.valbelor.xtremeplay.prp.Models.Movie;
import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.Utils.AppUtils;
import com.valbelor.xtremeplay.prp.Utils.PreferenceStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MovieAdapter extends RecyclerView.Adapter<MovieAdapter.MovieViewHolder> {
    /**
     * Position of the most recently bound row; it starts at -1 so the first bind of position 0
     * counts as moving forward.
     */
    private int lastPosition = -1;
    /**
     * The list currently shown; sortMovies reorders it in place, and addMovies and filter replace
     * it.
     */
    private List<Movie> movies;
    /**
     * Every movie passed to addMovies, in arrival order; filter searches this list, never the
     * shown one.
     */
    private List<Movie> allMovies = new ArrayList<>();

    private Context context;
    private MovieViewBinder clickListener;
    private PreferenceStore prefs;

    /**
     * The initial list is shown as given, unsorted, and is not copied into allMovies, so filter
     * only finds movies that came through addMovies.
     */
    public MovieAdapter(List<Movie> movies, Context context, MovieViewBinder clickListener) {
        this.movies = movies;
        this.context = context;
        this.clickListener = clickListener;
    }

    // The order is taken from the "MovieSortMode" preference; 0 keeps the list as it is.
    private void sortMovies() {
        prefs = PreferenceStore.getInstance(context);
        // Values outside 0 to 6 match no case and leave the list unchanged, the same as 0.
        switch (prefs.getInt("MovieSortMode")) {
            case 0:
                break;
            case 1:
                Collections.sort(movies, new NameComparator());
                break;
            case 2:
                Collections.sort(movies, new NameComparator());
                // Reversing the A to Z order gives Z to A.
                Collections.reverse(movies);
                break;
            case 3:
                Collections.sort(movies, new AddedDescComparator());
                break;
            case 4:
                Collections.sort(movies, new AddedAscComparator());
                break;
            case 5:
                // RatingComparator puts higher ratings first, and case 6 reverses that to lowest
                // first.
                Collections.sort(movies, new RatingComparator());
                break;
            case 6:
                Collections.sort(movies, new RatingComparator());
                Collections.reverse(movies);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return (movies == null) ? 0 : movies.size();
    }

    @Override
    public void onBindViewHolder(MovieViewHolder holder, final int position) {

        // The holder's own layoutMode decides which views are filled, so a holder built under one
        // mode keeps it even if the preference changes later.
        if (holder.layoutMode == 0) {
            // Set before the branch, and the empty-URL branch overrides it with bg_cover_not.
            holder.gridLogo.setDefaultImageResId(R.drawable.bg_cover_empty);

            if (movies.get(position).getStream_icon().length() > 0) {
                String url = movies.get(position).getStream_icon();
                holder.gridLogo.setImageUrl(url, RequestManager.getInstance(context).getImageLoader());
            } else {
                holder.gridLogo.setDefaultImageResId(R.drawable.bg_cover_not);
                // No URL: a recycled holder drops its earlier cover and shows the default.
                holder.gridLogo.setImageUrl(null, RequestManager.getInstance(context).getImageLoader());
            }
            holder.gridName.setText(movies.get(position).getName());
            holder.gridRating.setText(AppUtils.valueOrDefault(movies.get(position).getRating(), "0"));

        }

        if (holder.layoutMode == 1) {

            if (movies.get(position).getStream_icon().length() > 0) {
                String url = movies.get(position).getStream_icon();
                holder.linearLogo.setImageUrl(url, RequestManager.getInstance(context).getImageLoader());
            } else {
                holder.linearLogo.setDefaultImageResId(R.drawable.bg_cover_not);
                holder.linearLogo.setImageUrl(null, RequestManager.getInstance(context).getImageLoader());
            }
            // In the list layout, a failed image load shows bg_cover_empty.
            holder.linearLogo.setErrorImageResId(R.drawable.bg_cover_empty);
            holder.linearName.setText(movies.get(position).getName());
            holder.linearAdded.setText(AppUtils.normalizeDate(movies.get(position).getAdded(), "00/00/0000"));
            String rating = movies.get(position).getRating();

            if ((rating != null) && (rating.length() > 0)) {

                // The rating is on a ten point scale, the bar shows five stars
                float numStars;
                try {
                    // For example "7.6" becomes 3.8 stars, while text that Float.parseFloat
                    // rejects, such as "abc", falls to zero stars.
                    numStars = Float.parseFloat(rating) / 2;
                } catch (Exception e) {
                    numStars = 0;
                }

                holder.linearRating.setRating(numStars);
            } else {
                // A null or empty rating also shows zero stars; it is set explicitly so a recycled
                // holder does not keep the previous movie's stars.
                holder.linearRating.setRating(0);
            }
        }

        // Binding a position beyond the last one bound, as when scrolling down from 4 to 5, slides
        // the row up from the bottom; binding 2 after 10 while scrolling back slides it in from
        // the left.
        Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.up_from_bottom : android.R.anim.slide_in_left);
        holder.itemView.startAnimation(animation);
        lastPosition = position;
    }

    public void filter(String charText) {
        // Builds a new list rather than clearing the old one, so the list object that addMovies
        // received is left as it was.
        movies = new ArrayList<>();

        for (Movie item : allMovies) {

            // Case-insensitive substring match; an empty query matches every movie and restores
            // the whole accumulated list.
            if (item.getName().toLowerCase().contains(charText.toLowerCase())) {
                movies.add(item);
            }
        }

        sortMovies();
        // A full refresh, because any number of rows may have appeared or disappeared.
        notifyDataSetChanged();
    }

    public void addMovies(List<Movie> movies) {
        // Appends to the search source, but the shown list becomes only this batch, sorted in
        // place, so the caller's list object is reordered and then held as movies.
        allMovies.addAll(movies);
        this.movies = movies;
        sortMovies();
        // Reports the whole batch as inserted starting at position 0.
        notifyItemRangeInserted(0, movies.size());
    }

    @Override
    public MovieViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        prefs = PreferenceStore.getInstance(context);
        // Each holder reads this same preference in its constructor, so view and holder agree as
        // long as the value does not change between the two reads.
        int mode = prefs.getInt("MovieLayoutMode");
        View v = null;

        if (mode == 0) {
            v = LayoutInflater.from(context).inflate(R.layout.movie_gridlayout, parent, false);
            // Only the grid item goes through setupGridItem.
            AppUtils.setupGridItem(v);
        }

        if (mode == 1) {
            v = LayoutInflater.from(context).inflate(R.layout.movie_linearlayout, parent, false);
        }

        return new MovieViewHolder(v);
    }

    class MovieViewHolder extends RecyclerView.ViewHolder {
        NetworkImageView gridLogo;
        TextView gridName;
        TextView gridRating;
        NetworkImageView linearLogo;
        TextView linearName;
        TextView linearAdded;
        RatingBar linearRating;
        /**
         * 0 for grid, 1 for list; copied from the preference at construction and fixed for the
         * holder's lifetime.
         */
        int layoutMode;

        MovieViewHolder(View itemView) {
            super(itemView);
            gridLogo = itemView.findViewById(R.id.movie_grid_logo);
            gridName = itemView.findViewById(R.id.movie_grid_name);
            gridRating = itemView.findViewById(R.id.movie_grid_rating);
            linearLogo = itemView.findViewById(R.id.movie_linear_logo);
            linearName = itemView.findViewById(R.id.movie_linear_name);
            linearAdded = itemView.findViewById(R.id.movie_linear_added);
            linearRating = itemView.findViewById(R.id.movie_linear_rating);
            // Writes the adapter-wide prefs field; the click handler then relies on this holder's
            // own layoutMode.
            prefs = PreferenceStore.getInstance(context);
            layoutMode = prefs.getInt("MovieLayoutMode");

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (layoutMode == 0) {
                        // getAdapterPosition is read at tap time, so after a filter or sort the
                        // movie at the row's current place is sent, together with the grid image
                        // and name views.
                        clickListener.bind(movies.get(getAdapterPosition()), gridLogo, gridName);
                    }

                    if (layoutMode == 1) {
                        clickListener.bind(movies.get(getAdapterPosition()), linearLogo, linearName);
                    }
                }
            });
        }
    }

    private class NameComparator implements Comparator<Movie> {
        public int compare(Movie a, Movie b) {
            // Both names are trimmed and lowercased, so " Alpha" and "alpha" compare equal and
            // keep their relative order, since Collections.sort is stable.
            return a.getName().toLowerCase().trim().
                    compareTo(b.getName().toLowerCase().trim());
        }
    }

    private class RatingComparator implements Comparator<Movie> {
        public int compare(Movie a, Movie b) {
            float ratingA = AppUtils.parseRating(a.getRating());
            float ratingB = AppUtils.parseRating(b.getRating());

            if (ratingA > ratingB) {
                // Returning -1 for the higher rating makes the list run from highest to lowest;
                // equal ratings give 0 because both int casts match.
                return -1;
            } else if (ratingA == ratingB) {
                return (int) ratingA - (int) ratingB;
            } else {
                return 1;
            }
        }
    }

    private class AddedAscComparator implements Comparator<Movie> {
        public int compare(Movie a, Movie b) {
            // Parses the trimmed added text as an int; text that is not an integer throws
            // NumberFormatException out of Collections.sort.
            int addedA = Integer.parseInt(a.getAdded().trim());
            int addedB = Integer.parseInt(b.getAdded().trim());
            // The smaller added value comes first, and equal values give 0.
            if (addedA < addedB) {
                return -1;
            } else if (addedA == addedB) {
                return addedA - addedB;
            } else {
                return 1;
            }
        }
    }

    private class AddedDescComparator implements Comparator<Movie> {
        public int compare(Movie a, Movie b) {
            int addedA = Integer.parseInt(a.getAdded().trim());
            int addedB = Integer.parseInt(b.getAdded().trim());

            // Mirror of AddedAscComparator: the larger added value comes first.
            if (addedA > addedB) {
                return -1;
            } else if (addedA == addedB) {
                return addedA - addedB;
            } else {
                return 1;
            }
        }
    }
}
