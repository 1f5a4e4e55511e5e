/*
 * Drives the sign-up and password-recovery screens reached from the login screen, against the
 * backend. It checks each validation message, the server's refusals and the dialog that ends each
 * flow. open starts the app, taps a login-screen button and returns the view of the screen that
 * button leads to. Several tests submit the same form repeatedly, filling one more field each
 * time, to read the next message.
 */
package com.weldanor.turnosdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Registering a member and recovering a password, from the login screen. */
public class AccountTest extends AppTest {

    private View open(int button, Class<? extends android.support.v4.app.Fragment> screen) throws Exception {
        start();
        waitForScreen(LoginFragment.class).getView().findViewById(button).performClick();
        return waitForScreen(screen).getView();
    }

    private static void type(View form, int field, String text) {
        ((EditText) form.findViewById(field)).setText(text);
    }

    @Test
    public void registersAMemberWhoCanThenSignIn() throws Exception {
        View form = open(R.id.newuser, NewUserFragment.class);
        Spinner genero = form.findViewById(R.id.lgenero);
        // The gender spinner must offer exactly three choices.
        assertEquals(3, genero.getCount());
        View btn = form.findViewById(R.id.btnnew);
        // the first empty field is reported, in the form's order
        btn.performClick();
        waitForSnackbar("Email: no puede ser vacio");
        type(form, R.id.c_email, "nueva@correo.example");
        btn.performClick();
        waitForSnackbar("Contraseña: no puede ser vacio");
        type(form, R.id.c_pass, "clave1");
        type(form, R.id.c_pass2, "clave1");
        // Apellido is filled before Nombre. The next message names Nombre, which shows that the
        // check stops at the first field still empty.
        type(form, R.id.c_apellido, "Sosa");
        btn.performClick();
        waitForSnackbar("Nombre: no puede ser vacio");
        type(form, R.id.c_nombre, "Marta");
        btn.performClick();
        waitForSnackbar("F.Nacimiento: no puede ser vacio");

        form.findViewById(R.id.c_nac).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 2 is March. The field then reads
        // day/month/year, 5/3/2001.
        picker.updateDate(2001, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the date chosen with the positive button reach the field
        // before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("5/3/2001", ((EditText) form.findViewById(R.id.c_nac)).getText().toString());

        btn.performClick();
        // The success dialog must name the new email. The app then returns to login, where the new
        // credentials are tried.
        assertTrue(waitForDialog("Cuenta Generada").contains("nueva@correo.example"));
        waitForScreen(LoginFragment.class);

        login("nueva@correo.example", "clave1");
        waitForScreen(MainFragment.class);
    }

    @Test
    public void aTakenEmailIsRefusedWithTheServersText() throws Exception {
        View form = open(R.id.newuser, NewUserFragment.class);
        type(form, R.id.c_email, "ana@correo.example");
        type(form, R.id.c_pass, "x");
        type(form, R.id.c_pass2, "x");
        type(form, R.id.c_apellido, "García");
        type(form, R.id.c_nombre, "Ana");
        // Here the birth date is typed straight into the field instead of going through the
        // picker.
        type(form, R.id.c_nac, "1/1/1990");
        form.findViewById(R.id.btnnew).performClick();
        waitForSnackbar("El email ya está registrado");
        // After the refusal the form stays open, so it can be submitted again below.
        assertTrue(screen() instanceof NewUserFragment);

        // with the server out of reach, a failure that comes after the form was left still says so
        sedeOutOfReach();
        form.findViewById(R.id.btnnew).performClick();
        leave();
        // The dialog is matched with the app's own string resource, not a literal, so rewording
        // that string keeps the test valid.
        waitForDialog(activity.getString(R.string.sinconexion));
    }

    @Test
    public void recoversTheKnownEmailsPassword() throws Exception {
        View form = open(R.id.btn_recovery, RecPassFragment.class);
        View btn = form.findViewById(R.id.btnrecovery);
        // Three inputs go in turn: a malformed address, an unknown one and a known one. Each gets
        // its own message, and only the known one ends in the recovery dialog and the login
        // screen.
        type(form, R.id.c_email, "no es un email");
        btn.performClick();
        waitForSnackbar("Ingresar un email correcto!");

        type(form, R.id.c_email, "nadie@correo.example");
        btn.performClick();
        waitForSnackbar("El email no está registrado");

        type(form, R.id.c_email, "ana@correo.example");
        btn.performClick();
        waitForDialog("Recuperación de Contraseña");
        waitForScreen(LoginFragment.class);
    }
}
