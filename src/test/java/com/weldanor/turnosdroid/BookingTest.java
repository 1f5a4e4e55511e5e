/*
 * Follows booking as a member sees it: listing agendas, switching sede, booking and cancelling a
 * slot, then checking that bookings, subscription credits and messages follow. It also covers an
 * unreachable server and a member without credits. The helpers chain: agendas waits for the main
 * list, openAgenda taps one agenda and waits for ReservaFragment's adapter, first finds a slot by
 * its tipo, and confirm taps the slot, accepts the question and waits for the answer. Several
 * tests leave a screen mid-request to prove that late answers still show.
 */
package com.weldanor.turnosdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weldanor.turnosdroid.Model.Reservas;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Agendas, sedes, booking and cancelling, and the member's bookings and subscriptions. */
public class BookingTest extends AppTest {

    /** A tap on a drawer entry, then the list of the screen that it opens. */
    private ListView openList(int item, Class<? extends Fragment> screen, int list) throws Exception {
        drawer(item);
        return waitForScreen(screen).getView().findViewById(list);
    }

    private ListView agendas() throws Exception {
        final ListView list = waitForScreen(MainFragment.class).getView().findViewById(R.id.lista_agendas);
        // Waits for at least two rows. A list with zero or one row counts as not loaded yet.
        waitFor("agendas", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        return list;
    }

    private ReservaFragment openAgenda(String name) throws Exception {
        ListView list = agendas();
        // The row is found by its text, so the tap does not depend on a fixed index.
        list.performItemClick(null, position(list, name), 0);
        final ReservaFragment slots = waitForScreen(ReservaFragment.class);
        // A non-null adapter means the slots have arrived. The toolbar must then carry the
        // agenda's name.
        waitFor("slots", () -> slots.adapter != null);
        assertEquals(name, toolbarTitle());
        return slots;
    }

    private static int first(ReservaFragment slots, int tipo) {
        // Returns the index in slots.out of the first slot with the given tipo. The tests use 1
        // for a slot open to booking and 2 for a booked one: booking turns 1 into 2, and
        // cancelling turns 2 back into 1.
        for (int i = 0; i < slots.out.size(); i++) {
            if (slots.out.get(i).getTipo() == tipo) return i;
        }
        throw new AssertionError("no row with est " + tipo);
    }

    private String confirm(int row, ReservaFragment slots) throws Exception {
        // The click goes to the ListView wrapped by the sticky list, using the same index as in
        // slots.out.
        slots.stickyList.getWrappedList().performItemClick(null, row, 0);
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        // The answer is the newest showing dialog that is not the question and whose positive
        // button reads Ok. Checking only for the latest dialog would still find the question
        // itself.
        waitFor("the answer", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != ask && d instanceof MaterialDialog && d.isShowing()
                    && "Ok".contentEquals(((MaterialDialog) d).getActionButton(DialogAction.POSITIVE).getText());
        });
        return dialogText();
    }

    @Test
    public void listsTheAgendasByOrderAndOffersTheSedes() throws Exception {
        login("ana@correo.example", "ana123");
        ListView list = agendas();
        assertEquals(activity.getString(R.string.selagenda), toolbarTitle());
        // Agendas appear in the server's order, and rows puts a bar after each one.
        assertEquals("CrossFit|Yoga|", rows(list));
        View sede = screen().getView().findViewById(R.id.changesede);
        assertEquals(View.VISIBLE, sede.getVisibility());

        sede.performClick();
        final AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        waitFor("the sedes", () -> rows(menu.getListView()).contains("Sede Centro"));
        menu.getListView().performItemClick(null, position(menu.getListView(), "Sede Centro"), 0);
        // Choosing Sede Centro stores its key "1" under lsede. ToolUrl then builds its base from
        // that sede.
        assertEquals("1", activity.getSharedPreferences("def", 0).getString("lsede", ""));
        assertEquals("https://centro.weldanor.com/", new ToolUrl().geturl(activity));
        final ListView centro = waitForScreen(MainFragment.class).getView().findViewById(R.id.lista_agendas);
        // The test uses equals, not contains, so only that sede's single agenda may be listed.
        waitFor("that sede's agendas", () -> rows(centro).equals("Funcional Centro|"));
    }

    @Test
    public void aSedeWhoseHostResolvesNowhereIsForgotten() throws Exception {
        login("ana@correo.example", "ana123");
        agendas();
        sedeOutOfReach();
        drawer(R.id.Reserva);
        waitForDialog(activity.getString(R.string.sinconexion));
        // After the request fails with the unreachable sede, lsede holds the empty string rather
        // than being removed. A default of null would expose removal.
        assertEquals("", activity.getSharedPreferences("def", 0).getString("lsede", null));
        start();
        // A fresh start with lsede blank lists the first sede's agendas again.
        assertEquals("CrossFit|Yoga|", rows(agendas()));
    }

    @Test
    public void booksASlotAndCancelsIt() throws Exception {
        login("ana@correo.example", "ana123");
        ReservaFragment slots = openAgenda("CrossFit");
        int row = first(slots, 1);
        Reservas slot = slots.out.get(row);
        // Booking uses one credit, so the answer must say 7 remain. The same Reservas object now
        // has tipo 2, and its row shows "> Reservado".
        assertTrue(confirm(row, slots).contains(activity.getString(R.string.clasereservada) + " Le quedan 7 créditos."));
        assertEquals(2, slot.getTipo());
        assertTrue(texts(slots.adapter.getView(row, null, slots.stickyList)).contains("> Reservado"));

        final ListView turnos = openList(R.id.Turnos, LTurnosFragment.class, R.id.lista_turnos);
        // A booking is recognised by the slot's day, using only the last five characters of getDia
        // after the agenda name.
        waitFor("my bookings", () -> rows(turnos).contains("CrossFit " + slot.getDia().substring(slot.getDia().length() - 5)));
        // Passing rows as the assertion message prints the whole list when the check fails.
        assertTrue(rows(turnos), rows(turnos).contains("Abono 8 clases Reservado"));
        final ListView abonos = openList(R.id.Abonos, AbonosFragment.class, R.id.lista_abonos);
        waitFor("my subscription", () -> rows(abonos).contains("Abono 8 clases"));
        assertTrue(rows(abonos), rows(abonos).contains("7 Créditos Activo"));
        final ListView inbox = openList(R.id.Mensajes, msgFragment.class, R.id.lista_msg);
        waitFor("the booking's message", () -> rows(inbox).startsWith("Reserva confirmada CrossFit el "));

        drawer(R.id.Reserva);
        slots = openAgenda("CrossFit");
        // A fresh openAgenda is needed to see the booked state, and the first tipo 2 slot is
        // cancelled.
        row = first(slots, 2);
        assertTrue(confirm(row, slots).contains(activity.getString(R.string.cancelado)));
        assertEquals(1, slots.out.get(row).getTipo());
        final ListView again = openList(R.id.Turnos, LTurnosFragment.class, R.id.lista_turnos);
        waitFor("the cancelled booking", () -> rows(again).contains("Cancelado el "));
        final ListView back = openList(R.id.Abonos, AbonosFragment.class, R.id.lista_abonos);
        // Cancelling returns the credit, so the count goes from 7 back to 8.
        waitFor("the credit back", () -> rows(back).contains("8 Créditos"));
    }

    @Test
    public void aBookingAnsweredAfterLeavingIsStillConfirmed() throws Exception {
        login("carla@correo.example", "carla123");
        ReservaFragment slots = openAgenda("CrossFit");
        slots.stickyList.getWrappedList().performItemClick(null, first(slots, 1), 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // leave runs right after the question is accepted, so the answer arrives with
        // ReservaFragment gone. The confirmation dialog must still appear.
        leave();
        assertTrue(waitForDialog(activity.getString(R.string.confirmacion)).contains(activity.getString(R.string.clasereservada)));
    }

    @Test
    public void withoutAnAnswerTheMemberScreensSayNoConnectionEvenWhenLeft() throws Exception {
        login("ana@correo.example", "ana123");
        agendas();
        sedeOutOfReach();
        // The fit token is overwritten with a fixed string, together with the unreachable sede.
        activity.getSharedPreferences("def", 0).edit().putString("fit", "vencido").commit();
        for (int item : new int[]{R.id.Turnos, R.id.Abonos, R.id.Mensajes}) {
            drawer(item);
            activity.getSupportFragmentManager().executePendingTransactions();
            // The screen's progress dialog is read by reflection from its whait field before
            // leaving. That way it can be checked as hidden once the failure shows.
            MaterialDialog progress = ReflectionHelpers.getField(screen(), "whait");
            leave();
            waitForDialog(activity.getString(R.string.sinconexion));
            assertFalse(item + "", progress.isShowing());
            // Dismissing the dialog stops the next pass's waitForDialog from matching this one.
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void withoutCreditsTheBookingIsRefused() throws Exception {
        login("luis@correo.example", "luis123");
        ReservaFragment slots = openAgenda("CrossFit");
        int row = first(slots, 1);
        // The whole text is compared: the error title, the bar from dialogText, then the server's
        // message.
        assertEquals(activity.getString(R.string.errorreserva) + "|No le quedan créditos en su abono", confirm(row, slots));
        assertEquals(1, slots.out.get(row).getTipo());
        final ListView abonos = openList(R.id.Abonos, AbonosFragment.class, R.id.lista_abonos);
        waitFor("my subscription", () -> rows(abonos).contains("Agotado 0 Créditos"));

        // an ended subscription shows its state and no credits line
        drawer(R.id.Cerrar);
        // Waiting for ide to become empty makes sure logout has finished before login starts the
        // app again. The default "x" keeps a missing key from passing.
        waitFor("the logout", () -> activity.getSharedPreferences("def", 0).getString("ide", "x").isEmpty());
        login("marta@correo.example", "marta123");
        waitForScreen(MainFragment.class);
        final ListView ended = openList(R.id.Abonos, AbonosFragment.class, R.id.lista_abonos);
        waitFor("the ended subscription", () -> rows(ended).contains("Vencido"));
        // The row must read: subscription name, a from-to date range, two spaces where a credits
        // line would be, the state, then the row's bar.
        assertTrue(rows(ended), rows(ended).matches("Abono 8 clases \\d\\d/\\d\\d/\\d{4}-\\d\\d/\\d\\d/\\d{4}  Vencido\\|"));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextDays() throws Exception {
        login("ana@correo.example", "ana123");
        final ReservaFragment slots = openAgenda("Yoga");
        // The first load holds three distinct idL values. Each scroll to the end below adds three
        // more, taking the count from 3 to 6, 9 and 12.
        assertEquals(3, slots.out.stream().map(Reservas::getIdL).distinct().count());
        // The list's private scroll listener is fetched by reflection, so the idle state can be
        // sent by hand after moving to the last row.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(slots.stickyList.getWrappedList(), "mOnScrollListener");
        // days of one and two digits, once loaded, still come in order
        for (int days = 6; days <= 12; days += 3) {
            final int loaded = days;
            slots.stickyList.setSelection(slots.adapter.getCount() - 1);
            // Idling for 100 ms lets setSelection settle before the listener is told the scroll
            // stopped.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            scroll.onScrollStateChanged(slots.stickyList.getWrappedList(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            waitFor(loaded + " days", () -> slots.out.stream().map(Reservas::getIdL).distinct().count() == loaded);
        }
        // Every neighbouring pair in slots.out must have a non-decreasing idL.
        for (int i = 1; i < slots.out.size(); i++) {
            assertTrue(slots.out.get(i - 1).getIdL() <= slots.out.get(i).getIdL());
        }
    }

    @Test
    public void memberScreensWithoutASessionGoToLogin() throws Exception {
        start();
        waitForScreen(LoginFragment.class);
        for (int item : new int[]{R.id.Reserva, R.id.Turnos, R.id.Abonos}) {
            // Keeping the previous screen means the login screen already shown cannot satisfy the
            // wait. A new LoginFragment must replace it for each entry.
            final Fragment before = screen();
            drawer(item);
            waitFor("login after " + item, () -> screen() instanceof LoginFragment && screen() != before);
        }
    }
}
