/*
 * Lists series categories by name in a RecyclerView; tapping one starts SeriesActivity with that
 * category's id and name. setCategories replaces the bound list and reports all its items as
 * inserted from position 0.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valbelor.xtremeplay.prp.Activity.SeriesActivity;
import com.valbelor.xtremeplay.prp.Models.Category;
import com.valbelor.xtremeplay.prp.R;

import java.util.List;

public class SeriesCategoryAdapter extends RecyclerView.Adapter<SeriesCategoryAdapter.CategoryViewHolder> {

    private Context context;
    private List<Category> categories;

    public SeriesCategoryAdapter(Context context, List<Category> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public int getItemCount() {

        // A null list counts as empty until setCategories supplies one.
        if (categories == null) return 0;
        else return categories.size();
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View categoryLayout = LayoutInflater.from(context).inflate(R.layout.category_layout, parent, false);
        return new CategoryViewHolder(categoryLayout);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {

        holder.categoryName.setText(categories.get(position).getCategory_name());
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView categoryName;

        CategoryViewHolder(View itemView) {
            super(itemView);

            categoryName = itemView.findViewById(R.id.category_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            Intent intent = new Intent(view.getContext(), SeriesActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the stored context is not an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // getAdapterPosition maps the clicked row to its current index in categories.
            intent.putExtra("id", categories.get(getAdapterPosition()).getCategory_id());
            intent.putExtra("name", categories.get(getAdapterPosition()).getCategory_name());
            context.startActivity(intent);
        }
    }

    public void setCategories(List<Category> categories) {

        this.categories = categories;
        // Announces every item as inserted at the start rather than requesting a full refresh.
        notifyItemRangeInserted(0, this.categories.size());
    }
}
