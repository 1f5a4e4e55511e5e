/*
 * Shows a list of Agendas objects as rows of the items_agendascard layout, writing only each
 * item's detail text into the linea2 view. getView reuses a recycled row when one is passed, and
 * otherwise inflates a new row and caches its text view in a ViewHolder kept as the view's tag.
 * The list is kept by reference in a public field.
 */
package com.weldanor.turnosdroid.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldanor.turnosdroid.Model.Agendas;
import com.weldanor.turnosdroid.R;

import java.util.ArrayList;

public class ListViewAdapterAgendas extends BaseAdapter {
    Activity activity;
    public ArrayList<Agendas> listaagendas;

    public ListViewAdapterAgendas(Activity activity, ArrayList<Agendas> item) {
        this.activity = activity;
        this.listaagendas = item;
    }

    @Override
    public int getCount() {
        return listaagendas.size();
    }

    @Override
    public Object getItem(int position) {
        return listaagendas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so listeners identify rows by position only.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = activity.getLayoutInflater();
        ViewHolder viewHolder;


        if (convertView == null) {

            convertView = inflater.inflate(R.layout.items_agendascard, null);
            viewHolder = new ViewHolder();
            viewHolder.linea2 = (TextView) convertView.findViewById(R.id.linea2);
            convertView.setTag(viewHolder);

        } else {
            // Recycled rows already carry their holder, so the lookup of linea2 happens once per
            // inflated view.
            viewHolder = (ViewHolder) convertView.getTag();

        }

	/*---- changing the appearence of ROW view when scrolled-----*/

        Agendas item = listaagendas.get(position);

        viewHolder.linea2.setText(item.getDetalle());
        // Holders travel with recycled views, so this id is overwritten at each bind and matches
        // the item the row currently shows.
        viewHolder.id = item.getId();


        return convertView;
    }

    private class ViewHolder {
        TextView linea1;
        TextView linea2;
        TextView linea3;
        String id = "0";

    }
}
