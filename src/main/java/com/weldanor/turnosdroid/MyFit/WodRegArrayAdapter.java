/*
 * Binds each record to a row of the given layout, reusing a recycled row or inflating a new one.
 * The row's name view gets the exercise name, and its score view gets the score.
 */
package com.weldanor.turnosdroid.MyFit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.weldanor.turnosdroid.R;

import java.util.List;

/**
 * Lists a member's records: the exercise's name, and its score with its unit.
 */
public class WodRegArrayAdapter extends ArrayAdapter<Wod> {

    private final int resource;

    public WodRegArrayAdapter(Context context, int resource, List<Wod> records) {
        super(context, resource, records);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list offers none to reuse. It is not attached to parent
        // here, because the list adds it itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        Wod record = getItem(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(record.name);
        ((TextView) convertView.findViewById(R.id.score)).setText((record.score + " " + record.unit).trim());
        return convertView;
    }
}
