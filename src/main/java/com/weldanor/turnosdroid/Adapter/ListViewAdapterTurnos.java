/*
 * Shows a list of Turnos bookings in the items_abonos row layout, with four text views per row
 * cached in a ViewHolder on the row's tag. linea1 gets the agenda name, possibly followed by the
 * sede in parentheses, and linea11 gets the booking date and time. The two lower lines depend on
 * the cancellation timestamp: an active booking shows its subscription and state, and a cancelled
 * one shows its state and when it was cancelled.
 */
package com.weldanor.turnosdroid.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldanor.turnosdroid.Model.Turnos;
import com.weldanor.turnosdroid.R;

import java.util.ArrayList;

public class ListViewAdapterTurnos extends BaseAdapter {
    Activity activity;
    public ArrayList<Turnos> listTurnos;

    public ListViewAdapterTurnos(Activity activity, ArrayList<Turnos> listTurnos) {
        this.activity = activity;
        this.listTurnos = listTurnos;
    }


    @Override
    public int getCount() {
        return listTurnos.size();
    }

    @Override
    public Object getItem(int position) {
        return listTurnos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 for every position, so row identity comes from the position alone.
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
            viewHolder = (ViewHolder) convertView.getTag();

        }

	/*---- changing the appearence of ROW view when scrolled-----*/

        Turnos _turnos = listTurnos.get(position);

        // When the sede test does not match, agenda "Yoga" with sede "Centro" gives "Yoga
        // (Centro)".
        String _line = (_turnos.getSede() == "null") ? _turnos.getAgenda() : _turnos.getAgenda() + " (" + _turnos.getSede() + ")";
        viewHolder.linea1.setText(_line);
        viewHolder.linea11.setText(_turnos.getFyh());
        String _lineHorario = "";
        String _lineagenda = "";
        // A fyhcanc beginning with "00" counts as not cancelled. The model's empty default does
        // not start with "00", so it takes the cancelled branch and yields "el " alone, while a
        // null value would throw NullPointerException.
        if (_turnos.getFyhcanc().startsWith("00")) {
            _lineHorario = _turnos.getEstado_name();
            _lineagenda = _turnos.getAbono_desc();

        } else {
            // cancelled: show the cancellation date instead of the subscription
            _lineHorario = "el " + _turnos.getFyhcanc();
            // When ft equals 1, the string resource fhora is appended straight after the date; no
            // separator is added here.
            if (_turnos.getFt() == 1) {
                _lineHorario += activity.getString(R.string.fhora);
            }
            _lineagenda = _turnos.getEstado_name();
        }

        viewHolder.linea2.setText(_lineagenda);
        viewHolder.linea3.setText(_lineHorario);


        return convertView;
    }

    private class ViewHolder {
        TextView linea1, linea11, linea2;
        TextView linea3;

    }
}
