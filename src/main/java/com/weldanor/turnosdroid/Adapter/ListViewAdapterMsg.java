/*
 * Binds a list of string maps to message rows of the items_msg layout, filling the title, body and
 * date views from the map keys "title", "body" and "date". The list widget asks getView for each
 * visible row. A new row is inflated only when no recycled view is passed, and its three text
 * views are looked up once and cached in a ViewHolder stored as the view's tag. The list is held
 * by reference in a public field.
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

public class ListViewAdapterMsg extends BaseAdapter {
    Activity activity;
    public ArrayList<HashMap<String, String>> listamsg;

    public ListViewAdapterMsg(Activity activity, ArrayList<HashMap<String, String>> item) {
        this.activity = activity;
        this.listamsg = item;
    }

    @Override
    public int getCount() {
        return listamsg.size();
    }

    @Override
    public Object getItem(int position) {
        return listamsg.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows report id 0, so a row is known only by its position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = activity.getLayoutInflater();
        ViewHolder viewHolder;


        if (convertView == null) {

            convertView = inflater.inflate(R.layout.items_msg, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.titulo);
            viewHolder.body = (TextView) convertView.findViewById(R.id.body);
            viewHolder.date = (TextView) convertView.findViewById(R.id.date);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }

        // Position must lie in 0..getCount()-1, which the list widget keeps to; any other value
        // makes ArrayList.get throw IndexOutOfBoundsException.
        HashMap<String, String> item = listamsg.get(position);

        viewHolder.title.setText(item.get("title"));
        viewHolder.body.setText(item.get("body"));
        viewHolder.date.setText(item.get("date"));

        return convertView;
    }

    private class ViewHolder {

        TextView title;
        TextView body;
        TextView date;

    }
}
