/*
 * Covers registration through the launcher: what a registration writes for the user, the device
 * and the referrer, the referral dialog, and every refused form. Each registration sets its own
 * device id first, because the app keeps one account per device id and one per number. Refusals
 * are checked both by their toast and by reading the database afterwards, to confirm that nothing
 * was written.
 */
package com.symelor.symelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTestCase {

    @Test
    public void registersTheUserAndCreditsTheReferrer() {
        // Dan uses the company code 1111, and Eve uses Dan's number as her referral code.
        register("register-1", "Dan Fox", "5552001", "111222", "1111");
        register("register-2", "Eve Gray", "5552002", "222333", "5552001");
        assertTrue(ShadowToast.showedToast("Registered Successfully"));
        assertFalse(ShadowToast.showedToast("You Already have a Account"));
        Map<?, ?> user = (Map<?, ?>) read("Users/5552002");
        assertEquals("Eve Gray", user.get("name"));
        assertEquals("Eve.Gray@mail.example", user.get("email"));
        // The stored user has the password itself as a key, with the word password as its value.
        assertEquals("password", user.get("222333"));
        assertEquals("5552002", user.get("number"));
        assertEquals("5552001", user.get("referral"));
        // A user referred by another user starts at 2.0 self earnings, against 1.0 with the
        // company code.
        assertEquals(2.0, ((Number) user.get("selfearnings")).doubleValue(), 0);
        assertEquals(0.0, ((Number) user.get("teamearnings")).doubleValue(), 0);
        assertEquals(0L, user.get("totalteam"));
        assertEquals(1L, user.get("mytaskdate"));
        // The device id entry keeps the password, which the forgotten-password dialog shows.
        assertEquals("222333", read("DeviceUid/register-2/pass"));
        // The referrer gains one team member and 0.15 team earnings.
        assertEquals(1, number("Users/5552001/totalteam"), 0);
        assertEquals(0.15, number("Users/5552001/teamearnings"), 1e-9);
    }

    @Test
    public void theCompanyCodeComesFromTheReferralDialogAndItsBonusIsTakenOnLogin() {
        device("register-3");
        Activity register = openRegister();
        // Accepting the no-referral dialog fills the referral field with the company code 1111.
        tap(root(register), "No referral code?");
        AlertDialog ask = (AlertDialog) dialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(() -> true);
        assertEquals("1111", text(register.findViewById(R.id.eReferral)));

        // The helper launches afresh, so the form checked above is left unsent.
        register("register-3", "Fay Hill", "5552003", "333444", "1111");
        settle(() -> number("Users/5552003/selfearnings") == 1.0);
        assertEquals(1.0, number("Users/5552003/selfearnings"), 0);
        // The registration's 1.0 bonus is not written again when the client reconnects, so the
        // later 1.5 stays.
        writeThenReconnect("Users/5552003/selfearnings", 1.5);
        assertEquals("a dropped connection keeps later earnings", 1.5, number("Users/5552003/selfearnings"), 0);
        // Gus is referred by Fay's number, so he starts at 2.0.
        register("register-4", "Gus Ivy", "5552004", "444555", "5552003");
        read("Users/5552004/selfearnings");
        assertEquals(2.0, number("Users/5552004/selfearnings"), 0);
    }

    @Test
    public void invalidFormsWriteNothing() {
        device("register-5");
        Activity register = openRegister();
        fillForm(register, "Hal Jay", "not-an-email", "555666", "555666", "5552005", "1111");
        register.findViewById(R.id.btnRegister).performClick();
        // An invalid email sets the field's error from the emailerror string.
        assertEquals(register.getString(R.string.emailerror), ((EditText) register.findViewById(R.id.eEmail)).getError().toString());

        fillForm(register, "Hal Jay", "hal@mail.example", "555666", "555667", "5552005", "1111");
        register.findViewById(R.id.btnRegister).performClick();
        // Mismatched passwords only show a toast.
        assertEquals("Password did not match", ShadowToast.getTextOfLatestToast());

        // 5559999 is no user's number, so the referral lookup refuses the form, writes no user and
        // starts no screen.
        fillForm(register, "Hal Jay", "hal@mail.example", "555666", "555666", "5552005", "5559999");
        register.findViewById(R.id.btnRegister).performClick();
        settle(() -> ShadowToast.showedToast("Invalid Referral Code"));
        assertEquals("Invalid Referral Code", ShadowToast.getTextOfLatestToast());
        assertNull(read("Users/5552005"));
        assertNull(shadowOf(register).getNextStartedActivity());

        register.findViewById(R.id.backtoLogin).performClick();
        // The back link opens the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDeviceHoldsOneAccount() {
        // A second registration from the same device id is refused even with a new number, and
        // that number gets no user entry.
        register("register-6", "Ida Kim", "5552006", "666777", "1111");
        Activity register = openRegister();
        fillForm(register, "Ida Kim", "ida@mail.example", "777888", "777888", "5552007", "1111");
        register.findViewById(R.id.btnRegister).performClick();
        settle(() -> ShadowToast.showedToast("You Already have a Account"));
        assertEquals("You Already have a Account", ShadowToast.getTextOfLatestToast());
        assertNull(read("Users/5552007"));
    }

    @Test
    public void aNumberHoldsOneAccountWhateverItsPassword() {
        // A password with a plus sign and a space is stored as the key itself.
        register("register-7", "Jon Lamb", "5552008", "+888 999", "1111");
        device("register-8");
        Activity register = openRegister();
        fillForm(register, "Kay Moon", "kay@mail.example", "999000", "999000", "5552008", "1111");
        register.findViewById(R.id.btnRegister).performClick();
        // A number already in use is refused, whatever password the new form carries.
        settle(() -> ShadowToast.showedToast("Number Already Registered"));
        assertEquals("Number Already Registered", ShadowToast.getTextOfLatestToast());
        Map<?, ?> user = (Map<?, ?>) read("Users/5552008");
        assertEquals("Jon Lamb", user.get("name"));
        assertEquals("password", user.get("+888 999"));
        // The refused registration writes no entry for its device id.
        assertNull(read("DeviceUid/register-8"));
    }
}
