/*
 * Lists chkreserva records as rows of the items_chk layout, showing only each record's full name
 * in the linea2 view. getView inflates a row only when the list widget passes no recycled view,
 * caches the text view in a ViewHolder kept as the row's tag, and rebinds the name on every call.
 * The list is held by reference in a public field.
 */
package com.weldanor.turnosdroid.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldanor.turnosdroid.R;

import java.util.ArrayList;

public class ListViewAdapterchklst extends BaseAdapter {
    Activity activity;
    public ArrayList<chkreserva> listReservas;

    public ListViewAdapterchklst(Activity activity, ArrayList<chkreserva> listReservas) {
        this.activity = activity;
        this.listReservas = listReservas;
    }


    @Override
    public int getCount() {
        return listReservas.size();
    }

    @Override
    public Object getItem(int position) {
        return listReservas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Each position reports id 0, so rows are told apart only by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = activity.getLayoutInflater();
        ViewHolder viewHolder;


        if (convertView == null) {

            convertView = inflater.inflate(R.layout.items_chk, null);
            viewHolder = new ViewHolder();
            viewHolder.linea2 = (TextView) convertView.findViewById(R.id.linea2);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }


        chkreserva _t = listReservas.get(position);
        // getFullname defaults to an empty string, so a record without a name shows a blank row
        // instead of failing.
        viewHolder.linea2.setText(_t.getFullname());

        return convertView;
    }

    private class ViewHolder {
        TextView linea1, linea11, linea2;
        TextView linea3;

    }
}
