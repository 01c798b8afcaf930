/*
 * Lists categories by name for the movie section. The list comes from the constructor or from
 * setCategories, and onBindViewHolder puts each name into a row built from category_layout. A tap
 * on a row reads the category at the row's current adapter position and opens MoviesActivity for
 * it.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valbelor.xtremeplay.prp.Activity.MoviesActivity;
import com.valbelor.xtremeplay.prp.Models.Category;
import com.valbelor.xtremeplay.prp.R;

import java.util.List;

public class VodCategoryAdapter extends RecyclerView.Adapter<VodCategoryAdapter.CategoryViewHolder> {

    private List<Category> categories;
    private Context context;

    public VodCategoryAdapter(Context context, List<Category> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is bound before a list arrives.
        return (categories == null) ? 0 : categories.size();
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        holder.categoryName.setText(categories.get(position).getCategory_name());
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.category_layout, parent, false);
        return new CategoryViewHolder(v);
    }

    /**
     * The given list replaces the current one and is not copied.
     */
    public void setCategories(List<Category> categories) {
        this.categories = categories;
        // Every item of the new list is reported as inserted from position 0, and nothing is
        // reported as removed. A null argument throws here, because size() is called on it.
        notifyItemRangeInserted(0, this.categories.size());
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView categoryName;

        CategoryViewHolder(View itemView) {
            super(itemView);
            categoryName = itemView.findViewById(R.id.category_name);
            // The holder itself listens, so a tap anywhere on the row counts.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), MoviesActivity.class);
            // Lets startActivity work when context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // MoviesActivity receives the category id and name under the keys "id" and "name".
            intent.putExtra("id", categories.get(getAdapterPosition()).getCategory_id());
            intent.putExtra("name", categories.get(getAdapterPosition()).getCategory_name());
            // The activity is started from the adapter's stored context, not from the tapped
            // view's context.
            context.startActivity(intent);
        }
    }
}
