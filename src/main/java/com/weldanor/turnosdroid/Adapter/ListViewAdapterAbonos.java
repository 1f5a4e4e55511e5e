/*
 * Adapts a list of string maps to rows of the items_abonos layout for an Android list widget. The
 * widget calls getCount and getView. getView inflates a row only when no recycled view is passed,
 * caches its four text views in a ViewHolder stored as the view's tag, and then copies the map
 * values under the keys "linea1", "linea11", "linea2" and "linea3" into them. The list is kept by
 * reference in a public field, not copied.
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
import java.util.HashMap;

public class ListViewAdapterAbonos extends BaseAdapter {
    Activity activity;
    public ArrayList<HashMap<String, String>> listabonos;

    public ListViewAdapterAbonos(Activity activity, ArrayList<HashMap<String, String>> item) {
        this.activity = activity;
        this.listabonos = item;
    }

    @Override
    public int getCount() {
        return listabonos.size();
    }

    @Override
    public Object getItem(int position) {
        return listabonos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 for every position, so row ids carry no identity and click handlers must rely
        // on the position instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = activity.getLayoutInflater();
        ViewHolder viewHolder;


        if (convertView == null) {

            convertView = inflater.inflate(R.layout.items_abonos, null);
            viewHolder = new ViewHolder();
            viewHolder.linea1 = (TextView) convertView.findViewById(R.id.linea1);
            viewHolder.linea2 = (TextView) convertView.findViewById(R.id.linea2);
            viewHolder.linea3 = (TextView) convertView.findViewById(R.id.linea3);
            viewHolder.linea11 = (TextView) convertView.findViewById(R.id.linea11);
            convertView.setTag(viewHolder);

        } else {
            // A recycled row already carries the holder set when it was first inflated, so the
            // findViewById lookups run once per row view, not once per bind.
            viewHolder = (ViewHolder) convertView.getTag();

        }

	/*---- changing the appearence of ROW view when scrolled-----*/

        HashMap<String, String> item = listabonos.get(position);

        // A key missing from the map yields null, which TextView.setText shows as empty text
        // rather than failing.
        viewHolder.linea1.setText(item.get("linea1"));
        viewHolder.linea11.setText(item.get("linea11"));
        viewHolder.linea2.setText(item.get("linea2"));
        viewHolder.linea3.setText(item.get("linea3"));

        return convertView;
    }

    private class ViewHolder {
        TextView linea1, linea11, linea2;
        TextView linea3;

    }
}
