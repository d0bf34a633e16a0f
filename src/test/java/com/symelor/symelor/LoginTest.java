/*
 * Covers the login screen: logging in to the main menu, the forgotten-password dialog, field
 * errors and a wrong password, the check of the database's Update value, and remember-me. Several
 * tests write to the database after the screen has acted and then read the value back, so that the
 * write has gone round before they check whether the open screen reacted again.
 */
package com.symelor.symelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.firebase.client.Firebase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestCase {

    @Test
    public void logsInToTheMainMenuOfThatNumber() {
        register("login-1", "Ann Lee", "5551001", "123456", "1111");
        MainMenuActivity menu = login("5551001", "123456");
        assertTrue(ShadowToast.showedToast("Login Successfully"));
        // The menu shows its first task number as 1.0 once it has arrived from the database.
        settle(() -> text(menu.findViewById(R.id.checkDateFire)).equals("1.0"));
        assertEquals("1.0", text(menu.findViewById(R.id.checkDateFire)));
        // Toasts are cleared so that only a login repeated after the next write could show the
        // success toast again.
        ShadowToast.reset();
        new Firebase(DB + "Users/5551001/selfearnings").setValue(3.0);
        // Reading the value back waits until the write has reached the client, giving any listener
        // the chance to fire.
        read("Users/5551001/selfearnings");
        assertFalse("a later change logs in again", ShadowToast.showedToast("Login Successfully"));
    }

    @Test
    public void forgottenPasswordShowsTheDevicesPassword() {
        register("login-2", "Bea Ray", "5551002", "222333", "1111");
        LoginActivity login = launch();
        login.findViewById(R.id.btnForgetPassword).performClick();
        // The dialog looks up the password stored for this device id, so the wait covers both the
        // dialog and that value.
        settle(() -> dialog() != null && text(dialog().findViewById(R.id.findForgotPassword)).equals("222333"));
        Dialog forgot = dialog();
        assertEquals("222333", text(forgot.findViewById(R.id.findForgotPassword)));
        forgot.findViewById(R.id.btn_CopyPassword).performClick();
        ClipboardManager clipboard = login.getSystemService(ClipboardManager.class);
        // Copy puts the shown password on the clipboard as the first clip item.
        assertEquals("222333", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        forgot.findViewById(R.id.forgotViaEmail).performClick();
        // The email option starts a VIEW intent from the login screen.
        assertEquals(Intent.ACTION_VIEW, shadowOf(login).getNextStartedActivity().getAction());
        forgot.findViewById(R.id.btn_Backforget).performClick();
        // The back button dismisses the dialog.
        assertFalse(forgot.isShowing());
        // A password written under another device id, then read back, leaves this same dialog
        // object as the latest one.
        new Firebase(DB + "DeviceUid/login-9/pass").setValue("999000");
        read("DeviceUid/login-9/pass");
        assertSame("a later registration reopens it", forgot, dialog());
    }

    @Test
    public void anEmptyNumberShowsItsErrorAndAWrongPasswordIsRefused() {
        register("login-3", "Cy Dee", "5551003", "333444", "1111");
        LoginActivity login = launch();
        fill(login, R.id.ePassword, "333444");
        login.findViewById(R.id.btnLogin).performClick();
        // Reading Users only waits for a database round trip, so any lookup the click started has
        // finished before the checks.
        read("Users");
        EditText number = login.findViewById(R.id.ePhoneNumber);
        // An empty number sets the field's error from the numbererror string and starts no screen.
        assertEquals(login.getString(R.string.numbererror), number.getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());

        fill(login, R.id.ePhoneNumber, "5551003");
        fill(login, R.id.ePassword, "999999");
        login.findViewById(R.id.btnLogin).performClick();
        // A known number with the wrong password only shows a toast once the stored user has
        // arrived.
        settle(() -> ShadowToast.showedToast("Incorrect Password"));
        assertTrue(ShadowToast.showedToast("Incorrect Password"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void theVersionIsCheckedBeforeLoggingIn() {
        // While the client's thread is held busy, the Update value cannot have arrived, and the
        // click shows Try Again instead of logging in.
        beforeTheServerAnswers(() -> {
            LoginActivity early = start(LoginActivity.class, new Intent());
            fill(early, R.id.ePhoneNumber, "5551004");
            fill(early, R.id.ePassword, "444555");
            early.findViewById(R.id.btnLogin).performClick();
            assertEquals("Try Again", ShadowToast.getTextOfLatestToast());
        });

        Firebase update = new Firebase(DB + "Update");
        // With Update at 7 instead of the 6 restored below, the click asks for an update rather
        // than logging in.
        update.setValue(7);
        try {
            LoginActivity login = launch();
            fill(login, R.id.ePhoneNumber, "5551004");
            fill(login, R.id.ePassword, "444555");
            login.findViewById(R.id.btnLogin).performClick();
            AlertDialog ask = (AlertDialog) dialog();
            assertEquals("Please Update!", shadowOf(ask).getTitle().toString());
            // The positive button opens a page whose data names the app's package id.
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            settle(() -> true);
            assertTrue(shadowOf(login).getNextStartedActivity().getDataString().contains("id=com.symelor.symelor"));
            // The update dialog is shown again, and its negative button asks the process to exit.
            AlertDialog again = (AlertDialog) dialog();
            assertTrue(exits(() -> again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()));
        } finally {
            // The finally block restores 6 and reads it back, so later tests see the value that
            // lets login go ahead even if this test fails.
            update.setValue(6);
            read("Update");
        }
    }

    @Test
    public void rememberMeFillsTheNextStartAndUntickedClearsIt() {
        // 5551005 is never registered, so the saved fields come from the click itself, not from a
        // successful login.
        LoginActivity first = launch();
        fill(first, R.id.ePhoneNumber, "5551005");
        fill(first, R.id.ePassword, "555666");
        ((CheckBox) first.findViewById(R.id.checkBox)).setChecked(true);
        first.findViewById(R.id.btnLogin).performClick();

        LoginActivity second = launch();
        assertEquals("5551005", text(second.findViewById(R.id.ePhoneNumber)));
        assertEquals("555666", text(second.findViewById(R.id.ePassword)));
        CheckBox box = second.findViewById(R.id.checkBox);
        assertTrue(box.isChecked());
        // Clicking with the box unticked clears what was saved, so the third start shows an empty
        // number and an unticked box.
        box.setChecked(false);
        second.findViewById(R.id.btnLogin).performClick();

        LoginActivity third = launch();
        assertEquals("", text(third.findViewById(R.id.ePhoneNumber)));
        assertFalse(((CheckBox) third.findViewById(R.id.checkBox)).isChecked());
    }
}
