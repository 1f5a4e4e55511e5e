/*
 * Exercises sign-in and sign-out from MainActivity. It checks what a successful login writes to
 * the def preferences and the drawer header, and which drawer entries each kind of account sees.
 * It also covers how a refused password and the show-password box behave, and that answers
 * arriving after the screen is left still take effect. Each test signs in through AppTest's login,
 * which starts a fresh activity.
 */
package com.weldanor.turnosdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    @Test
    public void signsInStoresTheProfileAndShowsItInTheDrawer() throws Exception {
        login("profe@correo.example", "profe123");
        waitForScreen(MainFragment.class);
        SharedPreferences def = activity.getSharedPreferences("def", 0);
        assertEquals("profe@correo.example", def.getString("username", ""));
        // This account's role is stored as "1", and the checkin entry is visible for it. The
        // member account in the next test has it hidden.
        assertEquals("1", def.getString("role", ""));
        assertEquals("Pablo Ruiz", def.getString("fullname", ""));
        assertEquals("1", def.getString("ide", ""));
        // The four tokens only have to be non-empty, because their values come from the server.
        for (String token : new String[]{"idu", "fit", "fit2", "fitu"}) {
            assertFalse(token, def.getString(token, "").isEmpty());
        }
        NavigationView nav = activity.findViewById(R.id.nav_view);
        View header = nav.getHeaderView(0);
        assertEquals("Pablo Ruiz", ((TextView) header.findViewById(R.id.fullname)).getText().toString());
        assertEquals("profe@correo.example", ((TextView) header.findViewById(R.id.username)).getText().toString());
        assertTrue(nav.getMenu().findItem(R.id.checkin).isVisible());
        // The latest toast must be the sign-in one.
        assertEquals(activity.getString(R.string.ingresando), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMemberDoesNotSeeCheckIn() throws Exception {
        login("ana@correo.example", "ana123");
        waitForScreen(MainFragment.class);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertFalse(nav.getMenu().findItem(R.id.checkin).isVisible());
        assertTrue(nav.getMenu().findItem(R.id.MyFit).isVisible());
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServersText() throws Exception {
        login("ana@correo.example", "nope");
        waitForSnackbar("Usuario o contraseña incorrectos");
        assertTrue(screen() instanceof LoginFragment);
        // A refused login stores no username.
        assertEquals("", activity.getSharedPreferences("def", 0).getString("username", ""));
    }

    @Test
    public void showPasswordUnmasksIt() throws Exception {
        start();
        View login = waitForScreen(LoginFragment.class).getView();
        EditText pass = login.findViewById(R.id.pass);
        CheckBox show = login.findViewById(R.id.cbShowPwd);
        show.setChecked(true);
        // Checking the box removes the password transformation, and unchecking it puts the
        // transformation back.
        assertFalse(pass.getTransformationMethod() instanceof PasswordTransformationMethod);
        show.setChecked(false);
        assertTrue(pass.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void answersArrivingAfterTheScreenWasLeftStillTakeEffect() throws Exception {
        login("ana@correo.example", "ana123");
        // leave runs before the login answer arrives. The toast and ide must still appear once it
        // does.
        leave();
        SharedPreferences def = activity.getSharedPreferences("def", 0);
        waitFor("the sign-in toast", () -> activity.getString(R.string.ingresando).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", def.getString("ide", ""));

        drawer(R.id.Cerrar);
        leave();
        // The default "x" makes a missing key fail the wait. Only an ide set to the empty string
        // passes.
        waitFor("the profile blanked", () -> def.getString("ide", "x").isEmpty());
        View header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("", ((TextView) header.findViewById(R.id.fullname)).getText().toString());
    }

    @Test
    public void logoutBlanksTheProfileAndEndsTheSession() throws Exception {
        login("ana@correo.example", "ana123");
        waitForScreen(MainFragment.class);
        drawer(R.id.Cerrar);
        SharedPreferences def = activity.getSharedPreferences("def", 0);
        waitFor("the profile blanked", () -> def.getString("ide", "x").isEmpty());
        // Logout writes role "0" and an empty fit rather than removing them. With the defaults
        // used here, a removed key would read "" and "x" and fail.
        assertEquals("0", def.getString("role", ""));
        assertEquals("", def.getString("fit", "x"));
        View header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("", ((TextView) header.findViewById(R.id.fullname)).getText().toString());
        assertTrue(screen() instanceof LoginFragment);

        // Restarting after logout must land on login again, with no session restored.
        start();
        waitForScreen(LoginFragment.class);
    }
}
