package com.beldalia.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Notes list: each group says from or to whom and when, its children the subject and text. An
 * unread note (lu 0) shows in bold blue, a read one in plain black.
 */
public class MessageExpAdapter extends HistoriqueExpAdapter {

    private final ArrayList<Integer> ids;

    public MessageExpAdapter(ArrayList<String> parents, ArrayList<Object> children, ArrayList<Integer> ids,
                             ArrayList<Integer> lus, ArrayList<Integer> idGD, Context context) {
        super(parents, children, lus, context);
        this.ids = ids;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return ids.get(groupPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getGroupView(groupPosition, isExpanded, convertView, parent);
        boolean unread = statusItems.get(groupPosition) == 0;
        view.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
        view.setTextColor(unread ? 0xFF1565C0 : 0xFF000000);
        return view;
    }
}
