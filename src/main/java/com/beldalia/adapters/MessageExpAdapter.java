package com.beldalia.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Notes list: each group says from or to whom and when, its children the subject and text. An
 * unread note (lu 0) shows in bold blue, a read one in plain black.
 */
public class MessageExpAdapter extends BaseExpandableListAdapter {

    private final ArrayList<String> parentItems;
    private final ArrayList<Object> childItems;
    private final ArrayList<Integer> ids;
    private final ArrayList<Integer> lus;
    private LayoutInflater inflater;

    public MessageExpAdapter(ArrayList<String> parents, ArrayList<Object> children, ArrayList<Integer> ids,
                             ArrayList<Integer> lus, ArrayList<Integer> idGD, Context context) {
        this.parentItems = parents;
        this.childItems = children;
        this.ids = ids;
        this.lus = lus;
    }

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
        return ids.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView : inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false));
        boolean unread = lus.get(groupPosition) == 0;
        view.setText(parentItems.get(groupPosition));
        view.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
        view.setTextColor(unread ? 0xFF1565C0 : 0xFF000000);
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
        return false;
    }
}
