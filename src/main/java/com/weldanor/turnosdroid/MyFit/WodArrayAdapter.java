/*
 * Shows Wod objects by name and narrows them as text is typed. The adapter displays its own copy
 * of the list, while wods keeps the full original. Both the filter and resetData rebuild the shown
 * rows from wods, so narrowing never drops an entry for good.
 */
package com.weldanor.turnosdroid.MyFit;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists exercises by name. Its filter keeps the names that hold the typed text, in any case;
 * resetData brings back the whole list.
 */
public class WodArrayAdapter extends ArrayAdapter<Wod> {

    private final List<Wod> wods;
    private Filter filter;

    public WodArrayAdapter(Context context, int resource, List<Wod> wods) {
        // The adapter gets a copy because clear and addAll act on the adapter's backing list. That
        // keeps them from emptying wods, which still refers to the caller's list.
        super(context, resource, new ArrayList<>(wods));
        this.wods = wods;
    }

    public void resetData() {
        clear();
        addAll(wods);
    }

    @Override
    public Filter getFilter() {
        // The Filter is built once and reused by every call.
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence text) {
                    String typed = text.toString().toLowerCase();
                    List<Wod> found = new ArrayList<>();
                    for (Wod wod : wods) {
                        // Matching is a case-insensitive substring test. Typed "SQ" becomes "sq"
                        // and matches "back squat". Empty text matches every wod.
                        if (wod.name.toLowerCase().contains(typed)) {
                            found.add(wod);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = found;
                    results.count = found.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence text, FilterResults results) {
                    clear();
                    addAll((List<Wod>) results.values);
                }
            };
        }
        return filter;
    }
}
