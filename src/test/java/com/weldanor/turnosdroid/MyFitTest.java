/*
 * Checks the MyFit screen reached from the drawer. It covers the exercise list and its name
 * filter, the form each exercise type opens, saving and reopening a member's records, and the 401
 * message when the fit2 token is refused. open signs in, waits for the main screen, opens MyFit
 * and checks its title before returning the screen's view. The records tests rely on
 * WodRegArrayAdapter's row text, name followed by score and unit.
 */
package com.weldanor.turnosdroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ikovac.timepickerwithseconds.MyTimePickerDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** MyFit: the exercises of raw/myfit, the member's records, and saving one. */
public class MyFitTest extends AppTest {

    private View open(String email, String password) throws Exception {
        login(email, password);
        waitForScreen(MainFragment.class);
        drawer(R.id.MyFit);
        View v = waitForScreen(MyfitFragment.class).getView();
        assertEquals("MyFit", toolbarTitle());
        return v;
    }

    private static void tap(ListView list, String name) {
        // Finds the row by its text, so taps still work after filtering. It fails if no row holds
        // the name.
        list.performItemClick(null, position(list, name), 0);
    }

    @Test
    public void listsAndFiltersTheExercisesAndShowsTheirForm() throws Exception {
        View v = open("ana@correo.example", "ana123");
        final ListView wods = v.findViewById(R.id.listwods);
        // The exercises appear in raw/myfit's order, each followed by a bar.
        assertEquals("Fran|Murph|Back Squat|Deadlift|Cindy|Row|", rows(wods));
        EditText search = v.findViewById(R.id.editTxt);
        // Upper-case "SQ" still matches, because the filter lowercases both the typed text and
        // each name.
        search.setText("SQ");
        waitFor("the filtered list", () -> rows(wods).equals("Back Squat|"));
        search.setText("");
        // Splitting on the bar must give six parts, so an empty search restores all six exercises.
        waitFor("the whole list", () -> rows(wods).split("\\|").length == 6);

        tap(wods, "Fran");
        TextView time = v.findViewById(R.id.timetxt);
        // A time-type exercise shows the time field at zero and hides the value line. The Kg and
        // Rounds exercises below show the value line with their unit instead.
        assertEquals("00:00:00", time.getText().toString());
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.lineatxtval).getVisibility());
        // volver returns to the list before the next exercise is tapped.
        v.findViewById(R.id.volver).performClick();
        tap(wods, "Deadlift");
        assertEquals("Kg", ((TextView) v.findViewById(R.id.unit)).getText().toString());
        assertEquals(View.VISIBLE, v.findViewById(R.id.lineatxtval).getVisibility());
        v.findViewById(R.id.volver).performClick();
        tap(wods, "Cindy");
        assertEquals("Rounds", ((TextView) v.findViewById(R.id.unit)).getText().toString());
    }

    @Test
    public void savesATimeWithThePickerAndListsIt() throws Exception {
        View v = open("carla@correo.example", "carla123");
        final ListView records = v.findViewById(R.id.listreg);
        // The test waits for the adapter first, because rows also returns "" while no adapter is
        // set. Only then does the empty result mean no records.
        waitFor("the records", () -> records.getAdapter() != null);
        assertEquals("", rows(records));

        tap((ListView) v.findViewById(R.id.listwods), "Fran");
        v.findViewById(R.id.timetxt).performClick();
        MyTimePickerDialog picker = (MyTimePickerDialog) ShadowDialog.getLatestDialog();
        NumberPicker[] hms = new NumberPicker[3];
        View root = picker.findViewById(android.R.id.custom);
        android.view.ViewGroup group = (android.view.ViewGroup) ((android.view.ViewGroup) root).getChildAt(0);
        // The three NumberPickers are the children of the custom view's first child, in hours,
        // minutes, seconds order. Setting 3 and 25 gives the text 00:03:25.
        for (int i = 0; i < 3; i++) hms[i] = (NumberPicker) group.getChildAt(i);
        hms[1].setValue(3);
        hms[2].setValue(25);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the chosen time reach the field before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("00:03:25", ((TextView) v.findViewById(R.id.timetxt)).getText().toString());

        v.findViewById(R.id.savefit).performClick();
        // The saved row reads the name, then the score. A time has an empty unit, so no trailing
        // space follows.
        waitFor("the saved record", () -> rows(records).equals("Fran 00:03:25|"));
        assertEquals(activity.getString(R.string.fitsucces), ShadowToast.getTextOfLatestToast());

        // a record opens the form with its score, and saving it again updates it
        tap(records, "Fran");
        assertEquals("00:03:25", ((TextView) v.findViewById(R.id.timetxt)).getText().toString());
        // Opening the record also sets the picker's wheels back to 0, 3 and 25.
        assertEquals(0, hms[0].getValue());
        assertEquals(3, hms[1].getValue());
        assertEquals(25, hms[2].getValue());

        tap((ListView) v.findViewById(R.id.listwods), "Deadlift");
        ((EditText) v.findViewById(R.id.txtval)).setText("120");
        v.findViewById(R.id.savefit).performClick();
        // Deadlift is a Kg exercise, so its row reads 120 Kg, listed after the earlier Fran
        // record.
        waitFor("both records", () -> rows(records).equals("Fran 00:03:25|Deadlift 120 Kg|"));
    }

    @Test
    public void aWrongTokenShows401() throws Exception {
        login("ana@correo.example", "ana123");
        waitForScreen(MainFragment.class);
        // Overwriting fit2 before MyFit opens makes the screen's load answer with 401.
        activity.getSharedPreferences("def", 0).edit().putString("fit2", "vencido").commit();
        drawer(R.id.MyFit);
        View v = waitForScreen(MyfitFragment.class).getView();
        waitFor("the 401 toast", () -> activity.getString(R.string.error401).equals(ShadowToast.getTextOfLatestToast()));

        // a record that can't be saved says so too
        final int shown = ShadowToast.shownToastCount();
        tap((ListView) v.findViewById(R.id.listwods), "Deadlift");
        ((EditText) v.findViewById(R.id.txtval)).setText("100");
        v.findViewById(R.id.savefit).performClick();
        waitFor("the save's toast", () -> ShadowToast.shownToastCount() > shown);
        assertEquals(activity.getString(R.string.error401), ShadowToast.getTextOfLatestToast());
    }
}
