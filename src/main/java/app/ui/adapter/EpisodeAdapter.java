/*
 * Shows Episode objects as RecyclerView rows with title, poster, duration and release date, and
 * hands a tapped episode to an EpisodeCallback. Each holder sets its click listener once. The
 * listener looks up the episode by the holder's adapter position at tap time, so it follows lists
 * swapped in through setEpisodes.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import app.callbacks.EpisodeCallback;
import app.imagecache.RequestManager;
import com.valbelor.xtremeplay.prp.Models.Episode;
import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.Utils.AppUtils;

import java.util.List;

public class EpisodeAdapter extends RecyclerView.Adapter<EpisodeAdapter.EpisodeHolder>{

    private Context context;
    private List<Episode> episodes;
    private EpisodeCallback clickListener;

    public EpisodeAdapter(Context context, List<Episode> episodes, EpisodeCallback clickListener) {
        this.context = context;
        this.episodes = episodes;
        this.clickListener = clickListener;
    }

    @Override
    public EpisodeAdapter.EpisodeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EpisodeAdapter.EpisodeHolder(LayoutInflater.from(context).inflate(R.layout.episode_layout,parent,false));
    }

    @Override
    public void onBindViewHolder(EpisodeAdapter.EpisodeHolder holder, int position) {
        holder.titleView.setText(episodes.get(position).getTitle());
        // An empty image string hides the poster with INVISIBLE, keeping its space; the image
        // value must not be null.
        if (episodes.get(position).getImage().length()>0) {
            holder.posterView.setVisibility(View.VISIBLE);
            holder.posterView.setImageUrl(episodes.get(position).getImage(),
                    RequestManager.getInstance(context).getImageLoader());
        }
        else holder.posterView.setVisibility(View.INVISIBLE);
        // The literals "00:00:00" here and "01/01/2023" below are the defaults passed to
        // AppUtils.valueOrDefault with the episode's duration and release date.
        holder.durationView.setText(AppUtils.valueOrDefault(episodes.get(position).getDuration(),"00:00:00"));
        holder.releaseDateView.setText(AppUtils.valueOrDefault(episodes.get(position).getReleasedate(),"01/01/2023"));
    }

    @Override
    public int getItemCount() {
        return episodes == null ? 0 : episodes.size();
    }

    public void setEpisodes(List<Episode> episodes) {
        this.episodes = episodes;
        // The new list is announced as size() rows inserted from position 0, so it must not be
        // null.
        notifyItemRangeInserted(0, this.episodes.size());
    }

    class EpisodeHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        NetworkImageView posterView;
        TextView durationView;
        TextView releaseDateView;

        EpisodeHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.episode_title);
            posterView = view.findViewById(R.id.episode_image);
            durationView = view.findViewById(R.id.episode_duration);
            releaseDateView = view.findViewById(R.id.episode_releasedate);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so the callback gets the episode currently
                    // at that row.
                    clickListener.accept(episodes.get(getAdapterPosition()));
                }
            });
        }
    }
}
