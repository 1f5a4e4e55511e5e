/*
 * Binds Reservas objects to rows of a sticky-header list, and groups the rows under headers keyed
 * by getIdL that show getDia. Each row view holds two layouts in the same views: either the single
 * banner text textD, or the three fields textL, text and textR. getView picks one layout per item
 * from getDisable, getTipo and getCupo. Views are recycled through ViewHolder tags, so every
 * branch sets the visibility of both layouts. updateResults swaps the backing list and triggers a
 * redraw.
 */
package com.weldanor.turnosdroid;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldanor.turnosdroid.Model.Reservas;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class MyAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * Held by reference as passed in, so the caller's changes to the list show up on the next
     * redraw.
     */
    private ArrayList<Reservas> turnos;
    private LayoutInflater inflater;
    Context ctx;
    private int maxwidth=0;

    public MyAdapter(Context context, ArrayList<Reservas> turnos) {
        ctx =  context;
        inflater = LayoutInflater.from(context);
        this.turnos = turnos;
    }
    /**
     * Replaces the list reference rather than copying its items, then notifies the list so it
     * rebinds every visible row.
     */
    public void updateResults(ArrayList<Reservas> results) {
        turnos = results;
        //Triggers the list update
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return turnos.size();
    }

    @Override
    public Object getItem(int position) {
        return turnos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new view is inflated only when nothing is recycled; otherwise the holder stored in the
        // tag avoids repeated findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.head, parent, false);
            holder.textL = (TextView) convertView.findViewById(R.id.textL);
            holder.textR = (TextView) convertView.findViewById(R.id.textR);
            holder.textD = (TextView) convertView.findViewById(R.id.textD);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A disabled item shows the banner whatever its tipo or cupo, because this check comes
        // before all the others.
        if (turnos.get(position).getDisable()== 1) {
            // Only textL's visibility is checked, as a stand for all three fields, which is valid
            // because every branch changes textL, textR and text together.
            if (holder.textL.getVisibility() != View.GONE) {
                holder.textL.setVisibility(View.GONE);
                holder.textR.setVisibility(View.GONE);
                holder.text.setVisibility(View.GONE);
            }

            if (holder.textD.getVisibility() != View.VISIBLE) {
                holder.textD.setVisibility(View.VISIBLE);
            }

            holder.textD.setBackgroundColor(Color.parseColor("#D9808080"));
            holder.textD.setTextColor(Color.parseColor("#FFFFFF"));
            holder.textD.setText(ctx.getResources().getString(R.string.sinclases));
        } else {
            // Checked in order: tipo 2, then 3, then 4, and only any other tipo falls through to
            // the cupo test.
            if (turnos.get(position).getTipo()== 2) { //TIPO ACTIVIDAD
                holder.textD.setBackgroundColor(Color.parseColor("#D90074D4"));
                holder.textD.setTextColor(Color.parseColor("#FFFFFF"));
                if (holder.textL.getVisibility() != View.GONE) {
                    holder.textL.setVisibility(View.GONE);
                    holder.textR.setVisibility(View.GONE);
                    holder.text.setVisibility(View.GONE);
                }
                if (holder.textD.getVisibility() != View.VISIBLE) {
                    holder.textD.setVisibility(View.VISIBLE);
                }
                // The banner text joins time, clase and a resource string, for example time
                // "10:00" and clase "X" give "10:00 X > " followed by the reservado text.
                holder.textD.setText(turnos.get(position).getTime()+" "+turnos.get(position).getClase()+" > "+ctx.getResources().getString(R.string.reservado));
            }else if(turnos.get(position).getTipo()== 3){ //COMPLETO
                holder.textD.setBackgroundColor(Color.parseColor("#E41C1C"));
                holder.textD.setTextColor(Color.parseColor("#FFFFFF"));
                if (holder.textL.getVisibility() != View.GONE) {
                    holder.textL.setVisibility(View.GONE);
                    holder.textR.setVisibility(View.GONE);
                    holder.text.setVisibility(View.GONE);
                }
                if (holder.textD.getVisibility() != View.VISIBLE) {
                    holder.textD.setVisibility(View.VISIBLE);
                }
                holder.textD.setText(turnos.get(position).getTime() + " " + turnos.get(position).getClase() + " > " + ctx.getResources().getString(R.string.tagotados));
            } else if(turnos.get(position).getTipo()== 4){ //CANCELADO
                holder.textD.setBackgroundColor(Color.parseColor("#f76969"));
                holder.textD.setTextColor(Color.parseColor("#FFFFFF"));
                if (holder.textL.getVisibility() != View.GONE) {
                    holder.textL.setVisibility(View.GONE);
                    holder.textR.setVisibility(View.GONE);
                    holder.text.setVisibility(View.GONE);
                }
                if (holder.textD.getVisibility() != View.VISIBLE) {
                    holder.textD.setVisibility(View.VISIBLE);
                }
                holder.textD.setText(turnos.get(position).getTime()+" "+turnos.get(position).getClase()+" > "+ctx.getResources().getString(R.string.ccancelada));
            } else {

                // A cupo of 0 shows the item's own getExtra text in the banner instead of a
                // resource string.
                if(turnos.get(position).getCupo()== 0) { //NO HAY MAS CUPO
                    holder.textD.setBackgroundColor(Color.parseColor("#f76969"));
                    holder.textD.setTextColor(Color.parseColor("#FFFFFF"));
                    if (holder.textL.getVisibility() != View.GONE) {
                        holder.textL.setVisibility(View.GONE);
                        holder.textR.setVisibility(View.GONE);
                        holder.text.setVisibility(View.GONE);
                    }
                    if (holder.textD.getVisibility() != View.VISIBLE) {
                        holder.textD.setVisibility(View.VISIBLE);
                    }
                    holder.textD.setText(turnos.get(position).getTime()+" "+turnos.get(position).getClase()+" > "+turnos.get(position).getExtra());
                }else{
                    // The reverse switch: the three fields become visible and the banner is
                    // hidden, since a recycled view may have shown a banner before.
                    if (holder.textL.getVisibility() != View.VISIBLE) {
                        holder.textL.setVisibility(View.VISIBLE);
                        holder.textR.setVisibility(View.VISIBLE);
                        holder.text.setVisibility(View.VISIBLE);
                    }
                    if (holder.textD.getVisibility() != View.GONE) {
                        holder.textD.setVisibility(View.GONE);
                    }
                    holder.textL.setText(turnos.get(position).getTime());
                    holder.textL.setBackgroundColor(Color.parseColor("#F7F7F7"));
                    holder.textL.setTextColor(Color.parseColor("#000000"));

                    holder.textR.setBackgroundColor(Color.parseColor("#F7F7F7"));
                    holder.textR.setTextColor(Color.parseColor("#000000"));
                    // textR is always cleared here, so it never shows text left over from an
                    // earlier use of the view.
                    holder.textR.setText("");
                    holder.text.setText(turnos.get(position).getClase());
                    holder.text.setBackgroundColor(Color.parseColor("#F7F7F7"));
                    holder.text.setTextColor(Color.parseColor("#000000"));
                }

            }
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Consecutive rows with the same getIdL share one sticky header, so rows of one group must
        // be next to each other in the list.
        return turnos.get(position).getIdL();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.header, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // Concatenating with "" turns getDia's value into text whatever its type.
        String headerText = "" + turnos.get(position).getDia();
        holder.text.setText(headerText);
        return convertView;
    }

    /**
     * Holds the header's single text view, so recycled header views skip the lookup.
     */
    class HeaderViewHolder {
        TextView text;
    }

    /**
     * Holds the four row views; which ones are visible depends on the branch taken in getView.
     */
    class ViewHolder {
        TextView textL;
        TextView textR;
        TextView textD;
        TextView text;
    }

}
