/*
 * Shows each Telegestion as a two-line row: the date and getPrevision on the first line, the
 * clocked arrival and departure on the second. Rows come from android.R.layout.simple_list_item_2,
 * inflated with the inflater passed to setInflater, so that call must come before the list draws.
 */
package com.beldalia.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldalia.modeles.Telegestion;

import java.util.ArrayList;

/**
 * Completed slots: date and planned times, then the clocked arrival and departure.
 */
public class Telegestion_Adapter extends BaseAdapter {

    private final ArrayList<Telegestion> telegestions;
    private LayoutInflater inflater;

    public Telegestion_Adapter(Context context, ArrayList<Telegestion> telegestions) {
        this.telegestions = telegestions;
    }

    public void setInflater(LayoutInflater inflater, Activity activity) {
        this.inflater = inflater;
    }

    @Override
    public int getCount() {
        return telegestions.size();
    }

    @Override
    public Object getItem(int position) {
        return telegestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The telegestion id, not the position, is what click callbacks receive as the item id.
        return telegestions.get(position).getIdTelegestion();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has text1 and text2, so only their texts are reset below.
        View view = convertView != null ? convertView : inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        Telegestion tg = telegestions.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(tg.getDate() + " " + tg.getPrevision());
        ((TextView) view.findViewById(android.R.id.text2)).setText("Arrivée " + tg.getHeureArrive() + " - Départ " + tg.getHeureDepart());
        return view;
    }
}
