/*
 * Backs an expandable list with three parallel lists indexed by group position: a title, a list of
 * child strings and an integer status. Groups and children are each drawn as a single TextView
 * from the platform's simple layouts, reusing convertView when one is given. MessageExpAdapter
 * reuses this drawing and reads statusItems, which is why that field is protected.
 */
package com.beldalia.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * History list: each group is "date - type - methode", its child the description and whether it
 * was sent; a line not sent shows in red.
 */
public class HistoriqueExpAdapter extends BaseExpandableListAdapter {

    private final ArrayList<String> parentItems;
    /**
     * Typed as Object per group, but each element must be an ArrayList<String>; children() casts
     * it, and any other type throws ClassCastException when the group is counted or drawn.
     */
    private final ArrayList<Object> childItems;
    /**
     * Needs one entry per group: 1 draws the title black, anything else red.
     */
    protected final ArrayList<Integer> statusItems;
    private LayoutInflater inflater;

    public HistoriqueExpAdapter(ArrayList<String> parents, ArrayList<Object> children, ArrayList<Integer> status, Context context) {
        this.parentItems = parents;
        this.childItems = children;
        this.statusItems = status;
    }

    /**
     * Must be called before the list asks for any view, since both view methods inflate with this
     * field; only the inflater is kept.
     */
    public void setInflater(LayoutInflater inflater, Activity activity) {
        this.inflater = inflater;
    }

    @SuppressWarnings("unchecked")
    private ArrayList<String> children(int groupPosition) {
        return (ArrayList<String>) childItems.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return parentItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return parentItems.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they do not follow an item when the lists are reordered.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView : inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false));
        view.setText(parentItems.get(groupPosition));
        // The color is set on every call because a recycled view keeps its previous color; a
        // status of 0 gives red.
        view.setTextColor(statusItems.get(groupPosition) == 1 ? Color.BLACK : Color.RED);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView : inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
        view.setText(children(groupPosition).get(childPosition));
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children only show text, so taps on them are not handled.
        return false;
    }
}
