/*
 * Feeds an expandable list in which group i shows groups.get(i) and has one child,
 * children.get(i), so children needs at least as many entries as groups. The group whose index
 * equals selectedGroup, and its child, get colorText in bold; every other row gets colorTextDark
 * in normal style. A passed-in view is reused, and both color and typeface are set on every call,
 * so a reused view never keeps another row's highlight.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.valbelor.xtremeplay.prp.R;

import java.util.List;

/*
This class is for show EPG table
The selected group and its item are shown in bold
 */

public class EpgTableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> groups;
    private List<String> children;
    private int selectedGroup;


    public EpgTableAdapter(Context context, List<String> groups, List<String> children, int selectedGroup) {
        this.context = context;
        this.groups = groups;
        this.children = children;
        this.selectedGroup = selectedGroup;
    }

    @Override
    public Object getChild(int pos, int cPos) {

        // cPos is ignored because every group has exactly one child.
        return children.get(pos);
    }

    @Override
    public long getChildId(int pos, int cPos) {

        // The child id is always 0, so ids repeat across groups, which fits hasStableIds returning
        // false.
        return cPos;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getChildView(int pos, int cPos, boolean isExpanded, View view, ViewGroup parent) {

        String childData = (String) getChild(pos, cPos);

        if (view == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent, layout params from the item root's XML are not applied.
            view = inflater.inflate(R.layout.epgtable_item, null);
        }

        TextView viewData = view.findViewById(R.id.expandedListItem);

        int fontStyle = Typeface.NORMAL;
        if (pos == this.selectedGroup) {
            viewData.setTextColor(context.getResources().getColor(R.color.colorText));
            fontStyle = Typeface.BOLD;
        }
        else viewData.setTextColor(context.getResources().getColor(R.color.colorTextDark));

        viewData.setTypeface(null, fontStyle);
        viewData.setText(childData);
        return view;
    }

    @Override
    public int getChildrenCount(int pos) {
        // Fixed at one, which is why getChild indexes children by group position.
        return 1;
    }

    @Override
    public Object getGroup(int pos) {

        return this.groups.get(pos);
    }

    @Override
    public int getGroupCount() {

        // The group count comes from groups alone; children is not checked against it.
        return this.groups.size();
    }

    @Override
    public long getGroupId(int pos) {

        return pos;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getGroupView(int pos, boolean isExpanded, View view, ViewGroup parent) {

        String textData = (String) getGroup(pos);

        if (view == null) {

            LayoutInflater inflater = (LayoutInflater) context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.epgtable_group, null);
        }

        TextView viewData = view.findViewById(R.id.listTitle);

        int textStyle = Typeface.NORMAL;
        if (pos == this.selectedGroup) {
            viewData.setTextColor(context.getResources().getColor(R.color.colorText));
            textStyle = Typeface.BOLD;
        }
        else viewData.setTextColor(context.getResources().getColor(R.color.colorTextDark));

        viewData.setTypeface(null, textStyle);
        viewData.setText(textData);
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }
}
