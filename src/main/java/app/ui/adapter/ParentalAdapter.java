/*
 * Backs a RecyclerView of categories for parental control, each row showing the category name and
 * a lock icon. The icon shows locked when the category is in the shared
 * FavoriteStores.favoriteCategories store. Tapping toggles membership in that store, saves it
 * under the current "Username" preference and rebinds only that row so its icon updates. The lock
 * state lives in that static store, not in this adapter's categories list.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.FavoriteStores;

import com.valbelor.xtremeplay.prp.Models.Category;
import com.valbelor.xtremeplay.prp.R;
import com.valbelor.xtremeplay.prp.Utils.AppUtils;
import com.valbelor.xtremeplay.prp.Utils.PreferenceStore;

import java.io.IOException;
import java.util.List;

public class ParentalAdapter extends RecyclerView.Adapter<ParentalAdapter.ParentalViewHolder> {

    private List<Category> categories;
    private Context context;

    public ParentalAdapter(Context context, List<Category> categories) {
        this.context = context;
        this.categories = categories;
    }

    // Adds the category to the locked list or removes it, then saves the list for the current user
    private void toggleLock(Category category, int position) {
        PreferenceStore prefs = PreferenceStore.getInstance(context);
        String username = prefs.getString("Username");

        // indexOf gives -1 when the category is absent; the same lookup supplies the index to
        // remove, so if the category is listed twice only its first occurrence goes.
        if (FavoriteStores.favoriteCategories.indexOf(category) == -1) {
            FavoriteStores.favoriteCategories.add(category);
        } else {
            FavoriteStores.favoriteCategories.removeAt(FavoriteStores.favoriteCategories.indexOf(category));
        }

        // A failed save is only logged; the in-memory change stays and the icon still updates.
        try {
            FavoriteStores.favoriteCategories.save(context, username);
        } catch(IOException e) {
            e.printStackTrace();
        }

        // Rebinding this row reruns the icon check in onBindViewHolder.
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(ParentalViewHolder holder, final int position) {
        holder.titleView.setText(categories.get(position).getCategory_name());

        // The icon reflects the shared store at bind time, so any rebind shows the current lock
        // state.
        if (FavoriteStores.favoriteCategories.hasCategoryId(categories.get(position))) {
            holder.lockIcon.setImageResource(R.drawable.ic_parental_lock);
        } else {
            holder.lockIcon.setImageResource(R.drawable.ic_parental_open);
        }

        // Tapping the lock icon always toggles. Tapping the row toggles only when
        // AppUtils.isTvDevice allows it.
        holder.lockIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when the row was bound.
                toggleLock(categories.get(position), position);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isTvDevice(context)) {
                    toggleLock(categories.get(position), position);
                }
            }
        });
    }

    @Override
    public ParentalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.parental_layout, parent, false);
        return new ParentalViewHolder(v);
    }

    class ParentalViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView lockIcon;

        ParentalViewHolder(View itemView) {
            super(itemView);
            lockIcon = itemView.findViewById(R.id.parental_icon);
            titleView = itemView.findViewById(R.id.parental_title);
        }
    }
}
