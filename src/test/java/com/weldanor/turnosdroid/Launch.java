package com.weldanor.turnosdroid;

import android.app.Dialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command: launches MainActivity under Robolectric, against the backend
 * replacement, and prints what its first screen shows. Not part of the test run.
 */
public class Launch extends AppTest {

    @Test
    public void launch() throws Exception {
        start();
        waitFor("the first screen", () -> screen() != null && screen().getView() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("=== " + screen().getClass().getSimpleName() + ": " + toolbarTitle());
        System.out.print(texts(screen().getView()));
        if (dialog != null && dialog.isShowing()) {
            System.out.println("=== dialog: " + dialogText());
        }
    }
}
