/*
 * Fills a list with rows that pair names[i] with the icon resource icons[i], one row per name.
 * getView inflates a new row on every call, and getItem and getItemId return no data, so the two
 * arrays are the only source of row content.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbelor.xtremeplay.prp.R;

public class HelpAdapter extends BaseAdapter {

    private String[] names;
    private int[] icons;
    private LayoutInflater inflater;
    private Context context;
    private TextView nameView;
    private ImageView iconView;

    public HelpAdapter(Context context,String[] names, int[] icons) {
        this.context                = context;
        this.names                  = names;
        this.icons                  = icons;
    }

    @Override
    public int getCount() {
        // The count comes from names alone, so icons needs at least as many entries.
        return names.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The passed-in view is overwritten, so rows are never reused and every call inflates a
        // new one.
        view = inflater.inflate(R.layout.help_list_item,parent,false);
        nameView = view.findViewById(R.id.help_name);
        iconView = view.findViewById(R.id.help_Icon);
        nameView.setText(names[position]);
        iconView.setImageResource(icons[position]);
        return view;
    }
}
