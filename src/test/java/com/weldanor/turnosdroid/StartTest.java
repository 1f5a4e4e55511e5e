/*
 * Robolectric tests of the first screen at launch: an unreachable sede gives the no-connection
 * dialog and then the login, and a launch after a login goes straight to the main screen.
 */
package com.weldanor.turnosdroid;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

    @Test
    public void withNoBackendReachableShowsSinconexionThenLogin() throws Exception {
        // the stored sede's host resolves nowhere
        RuntimeEnvironment.getApplication().getSharedPreferences("def", 0).edit()
                .putString("lsede", "9").putString("arraysedes", "{\"9\":\"cerrada\"}").commit();
        start();
        String sinconexion = activity.getString(R.string.sinconexion);
        assertEquals("Info|" + sinconexion, waitForDialog(sinconexion));
        waitForScreen(LoginFragment.class);
    }

    @Test
    public void withoutSessionShowsLoginAndWithOneTheAgendas() throws Exception {
        start();
        waitForScreen(LoginFragment.class);
        assertEquals("Turnos", toolbarTitle());

        login("ana@correo.example", "ana123");
        waitForScreen(MainFragment.class);
        // A second start after logging in must land on MainFragment without a new login, so the
        // session has to survive the relaunch.
        start();
        waitForScreen(MainFragment.class);
    }
}
