/*
 * Shows each Category's name as a RecyclerView row and opens LiveChannelsActivity for the tapped
 * row. A CategoryHolder reads the adapter's current list and context when the tap arrives. The
 * intent it sends carries the category id and name of the row at the holder's adapter position at
 * that moment.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valbelor.xtremeplay.prp.Activity.LiveChannelsActivity;
import com.valbelor.xtremeplay.prp.Models.Category;
import com.valbelor.xtremeplay.prp.R;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder>{

    private List<Category> categories;
    private Context context;

    public CategoryAdapter(Context context, List<Category> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot false because RecyclerView attaches it itself;
        // passing parent still gives the row its layout params.
        return new CategoryHolder(LayoutInflater.from(context).inflate(R.layout.category_layout,parent,false));
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int position) {
        holder.nameView.setText(categories.get(position).getCategory_name());
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return categories == null? 0: categories.size();
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
        // The new list is announced as size() rows inserted from position 0, so the argument must
        // not be null.
        notifyItemRangeInserted(0, this.categories.size());
    }

    class CategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;

        CategoryHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.category_name);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), LiveChannelsActivity.class);
            // NEW_TASK lets the stored context start the activity even when it is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("id", categories.get(this.getAdapterPosition()).getCategory_id());
            intent.putExtra("name", categories.get(this.getAdapterPosition()).getCategory_name());
            context.startActivity(intent);
        }
    }
}
