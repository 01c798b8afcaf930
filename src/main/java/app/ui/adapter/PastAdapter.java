/*
 * Adapts a list of Past entries for a list widget, showing each entry's username and date in a
 * past_layout row.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbelor.xtremeplay.prp.Models.Past;
import com.valbelor.xtremeplay.prp.R;

import java.util.List;

public class PastAdapter extends BaseAdapter {
    private TextView titleView;
    private TextView dateView;
    private LayoutInflater inflater;
    private List<Past> pasts;
    private Context context;

    public PastAdapter(Context context, List<Past> pasts) {
        this.context = context;
        this.pasts = pasts;
    }

    @Override
    public int getCount() {
        return pasts.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null, and getItemId always gives 0; getView reads rows straight from pasts by
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a fresh row on every call without using convertView, which the annotation's
        // lint check would otherwise flag; titleView and dateView end up holding the last row
        // built.
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.past_layout, parent,false);
        titleView = view.findViewById(R.id.pastTitle);
        dateView = view.findViewById(R.id.pastDate);
        titleView.setText(pasts.get(position).getUsername());
        dateView.setText(pasts.get(position).getDate());
        return view;
    }
}
