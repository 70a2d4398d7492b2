/*
 * Adapts a list of Intervention objects for a Spinner, showing each by getLibelle both in the
 * closed view and in the drop-down, with the platform's spinner layouts. getItem returns the
 * Intervention itself with its own type, so a selection can be read back without a cast. Item ids
 * are plain positions.
 */
package com.beldalia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldalia.modeles.Intervention;

import java.util.ArrayList;

/**
 * The interventions to pick from, shown by label; getItem gives the Intervention.
 */
public class SpinnerAdapter extends BaseAdapter {

    private final ArrayList<Intervention> interventions;
    private final LayoutInflater inflater;

    public SpinnerAdapter(ArrayList<Intervention> interventions, Context context) {
        this.interventions = interventions;
        // The inflater comes from the constructor's context, so no setup call is needed before the
        // spinner draws.
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return interventions.size();
    }

    @Override
    public Intervention getItem(int position) {
        return interventions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView : inflater.inflate(android.R.layout.simple_spinner_item, parent, false));
        view.setText(interventions.get(position).getLibelle());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The drop-down uses its own item layout, while the text is still the label; a given
        // convertView is reused and only its text is reset.
        TextView view = (TextView) (convertView != null ? convertView : inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false));
        view.setText(interventions.get(position).getLibelle());
        return view;
    }
}
