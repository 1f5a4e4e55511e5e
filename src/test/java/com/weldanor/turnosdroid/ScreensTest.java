/*
 * Robolectric tests that move through the main activity's screens and check what each one shows.
 * Each test begins with AppTest's start or a sign-in, then opens a screen from the drawer or by
 * number, and polls with waitFor until a fragment, adapter or count appears, because these fill in
 * after the call that asks for them. Assertions read the toolbar title, the URL a WebView was
 * asked to load, and the text inside list rows. The accounts, agenda name, hour and member name
 * written here must match what the backend answers with.
 */
package com.weldanor.turnosdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;

import java.time.Duration;

import org.junit.Test;

/** Blog, messages, account, check-in, the drawer and back, and the screens that only show a layout. */
public class ScreensTest extends AppTest {

    /**
     * Blocks until MainFragment is on screen, so any drawer call that follows starts from the
     * signed-in main screen rather than racing the login.
     */
    private void signIn(String email, String password) throws Exception {
        login(email, password);
        waitForScreen(MainFragment.class);
    }

    @Test
    public void blogLoadsTheServersPage() throws Exception {
        signIn("ana@correo.example", "ana123");
        drawer(R.id.Wod);
        WebView web = waitForScreen(WodFragment.class).getView().findViewById(R.id.webView);
        assertEquals("Blog", toolbarTitle());
        // The shadow WebView records the URL handed to it, so this checks which page was
        // requested: the server base from R.string.url followed by blog.
        assertEquals(activity.getString(R.string.url) + "blog", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void messagesNeedASignedInMemberAndSayWhenThereAreNone() throws Exception {
        start();
        waitForScreen(LoginFragment.class);
        // The login screen already showing is kept, so the wait below needs a new LoginFragment
        // instance, which proves the messages entry replaced the screen with a login.
        final android.support.v4.app.Fragment before = screen();
        drawer(R.id.Mensajes);
        waitFor("login", () -> screen() instanceof LoginFragment && screen() != before);

        signIn("profe@correo.example", "profe123");
        drawer(R.id.Mensajes);
        final ListView list = waitForScreen(msgFragment.class).getView().findViewById(R.id.lista_msg);
        assertEquals(activity.getString(R.string.notificaciones_title), toolbarTitle());
        waitFor("the inbox", () -> list.getAdapter() != null);
        // An empty inbox still gives one row, carrying the no-notifications text, rather than an
        // adapter with no rows.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("No hay notificaciones."));
    }

    @Test
    public void accountShowsItsScreen() throws Exception {
        signIn("ana@correo.example", "ana123");
        drawer(R.id.cuenta);
        waitForScreen(CropFragment.class);
        assertEquals(activity.getString(R.string.app_name), toolbarTitle());
    }

    @Test
    public void checkInListsTheMembersBookedAtAnHour() throws Exception {
        signIn("profe@correo.example", "profe123");
        drawer(R.id.checkin);
        final android.view.View v = waitForScreen(chkinFragment.class).getView();
        assertEquals(activity.getString(R.string.checkintitle), toolbarTitle());
        final Spinner agendas = v.findViewById(R.id.agendas), hours = v.findViewById(R.id.horarios);
        // Both spinners are read from index 1, so each carries one leading entry ahead of its
        // values; a count of 2 here means exactly one agenda.
        waitFor("the agendas", () -> agendas.getCount() == 2);
        assertEquals("CrossFit", agendas.getAdapter().getItem(1).toString());
        // Choosing the agenda is what fills the hours spinner; more than one entry means at least
        // one hour came past the leading entry.
        agendas.setSelection(1);
        waitFor("the hours", () -> hours.getCount() > 1);
        assertEquals("08:00", hours.getAdapter().getItem(1).toString());
        // Choosing the hour fills the booked list, so the wait needs both an adapter and at least
        // one row before row 0 is read.
        hours.setSelection(1);
        final ListView booked = v.findViewById(R.id.listareservas);
        waitFor("the booked members", () -> booked.getAdapter() != null && booked.getAdapter().getCount() > 0);
        assertTrue(texts(booked.getAdapter().getView(0, null, booked)).contains("Carla Díaz"));
    }

    @Test
    public void backOpensTheDrawerAndThenLeaves() throws Exception {
        start();
        waitForScreen(LoginFragment.class);
        final DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // On the login screen the first back press opens the drawer instead of leaving.
        activity.onBackPressed();
        // the drawer slides frame by frame, as it is drawn
        waitFor("the open drawer", () -> {
            // Advancing the main looper by 100 ms runs the posted steps, and computeScroll does
            // what drawing would do, moving the drawer one step towards open.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        });
        // With the drawer open, the activity must still be running; only the second press finishes
        // it.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theLayoutOnlyScreensOpen() throws Exception {
        start();
        waitForScreen(LoginFragment.class);
        // These screens are opened by number, not from the drawer, and the test pins 6, 9 and 99
        // to these three fragments.
        activity.setFragment(6, "", "");
        waitForScreen(BoxFragment.class);
        activity.setFragment(9, "", "");
        waitForScreen(FichaFragment.class);
        activity.setFragment(99, "", "");
        waitForScreen(ProxFragment.class);
    }
}
