package com.weldanor.turnosdroid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.net.Socket;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app from MainActivity as a user would, against the backend replacement in
 * stubs/backend, which Maven starts beside the tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected MainActivity activity;

    @BeforeClass
    public static void backendUp() throws Exception {
        for (int i = 0; ; i++) {
            try (Socket s = new Socket("app.weldanor.com", 443)) {
                return;
            } catch (Exception e) {
                if (i > 300) throw e;
                Thread.sleep(100);
            }
        }
    }

    protected MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    /** Lets the app's main thread run until the condition holds, for 15 s at most. */
    protected void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("waited for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T waitForScreen(final Class<T> type) throws Exception {
        waitFor(type.getSimpleName(), () -> type.isInstance(screen()) && screen().getView() != null);
        return (T) screen();
    }

    /** The text of the newest dialog once it is shown and holds the given text. */
    protected String waitForDialog(final String holding) throws Exception {
        waitFor("a dialog with " + holding, () -> dialogText().contains(holding));
        return dialogText();
    }

    protected String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (!(d instanceof MaterialDialog) || !d.isShowing()) return "";
        MaterialDialog md = (MaterialDialog) d;
        return md.getTitleView().getText() + "|" + (md.getContentView() == null ? "" : md.getContentView().getText());
    }

    /** Every text shown in the view and its children, one a line. */
    protected static String texts(View v) {
        if (v == null || v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            return (t.getText().length() == 0 && t.getHint() != null ? "[" + t.getHint() + "]" : t.getText()) + "\n";
        }
        StringBuilder out = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }

    /** Starts the app and signs in from the login screen it shows. */
    protected void login(String email, String password) throws Exception {
        start();
        View login = waitForScreen(LoginFragment.class).getView();
        ((EditText) login.findViewById(R.id.user)).setText(email);
        ((EditText) login.findViewById(R.id.pass)).setText(password);
        login.findViewById(R.id.btn).performClick();
    }

    /** Leaves the current screen at once, before the answer that it waits for arrives. */
    protected void leave() {
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.setFragment(99, "", "");
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    /** Stores a sede whose host resolves nowhere, so that the requests to ToolUrl's base fail. */
    protected void sedeOutOfReach() {
        activity.getSharedPreferences("def", 0).edit().putString("lsede", "9").putString("arraysedes", "{\"9\":\"cerrada\"}").commit();
    }

    /** A tap on a drawer entry. */
    protected void drawer(int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    protected String waitForSnackbar(final String holding) throws Exception {
        waitFor("a snackbar with " + holding, () -> {
            TextView bar = activity.findViewById(android.support.design.R.id.snackbar_text);
            return bar != null && bar.getText().toString().contains(holding);
        });
        return ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    /** The texts of a list's rows, a row's lines joined by spaces, "|" after each row that shows any. */
    protected static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            String row = texts(list.getAdapter().getView(i, null, list)).replace('\n', ' ').trim();
            out.append(row.isEmpty() ? "" : row + "|");
        }
        return out.toString();
    }

    protected static int position(ListView list, String holding) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(holding)) return i;
        }
        throw new AssertionError("no row with " + holding);
    }

    protected String toolbarTitle() {
        return ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString();
    }
}
