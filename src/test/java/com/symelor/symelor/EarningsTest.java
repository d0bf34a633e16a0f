/*
 * Drives the dashboard and payments screens: each test registers its own users through the
 * launcher, logs in, opens a screen from the main menu and checks what it shows and what it writes
 * to the database. Values written straight into the database act as changes made elsewhere, and
 * settle polls until the open screen reflects them, because every screen value arrives
 * asynchronously. Earnings follow the registration rules seen in the register tests: 1.0 self
 * earnings with the company code 1111, 2.0 with a user's referral code, and 0.15 team earnings
 * plus one team member for the referrer.
 */
package com.symelor.symelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.firebase.client.Firebase;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class EarningsTest extends AppTestCase {

    @Test
    public void theDashboardShowsEarningsTeamAndRates() {
        // Pam uses the company code and Quin uses Pam's number, so Pam ends with self 1.00 and
        // team 0.15, a total of 1.15 from one team member.
        register("earn-1", "Pam Reed", "5555001", "111222", "1111");
        register("earn-2", "Quin Ross", "5555002", "222333", "5555001");
        MainMenuActivity menu = login("5555001", "111222");
        tap(root(menu), "Dashboard");
        Activity dashboard = next(menu);
        // The total and both rates load separately, so the wait covers all three before any
        // assertion reads them.
        settle(() -> text(dashboard.findViewById(R.id.myTotalEarnings)).equals("1.15")
                && !text(dashboard.findViewById(R.id.myCpc)).isEmpty()
                && !text(dashboard.findViewById(R.id.teamCpc)).isEmpty());
        assertEquals("1.00", text(dashboard.findViewById(R.id.mySelfEarnings)));
        assertEquals("0.15", text(dashboard.findViewById(R.id.myTeamEarnings)));
        assertEquals("1.15", text(dashboard.findViewById(R.id.myTotalEarningsDash)));
        assertEquals("1", text(dashboard.findViewById(R.id.myTotalNoTeam)));
        // The rate texts are trimmed because only their words and numbers are compared, not
        // surrounding spaces.
        assertEquals("0.014 per task", text(dashboard.findViewById(R.id.myCpc)).trim());
        assertEquals("0.007 per team task", text(dashboard.findViewById(R.id.teamCpc)).trim());
        tap(root(dashboard), "Back");
        // Both the Back button and the system back open a screen that carries the logged-in number
        // as its key extra.
        assertEquals("5555001", next(dashboard).getIntent().getStringExtra("key"));
        // The previous next call consumed the first started intent, so this one sees only the
        // intent started by the back press.
        dashboard.onBackPressed();
        assertEquals("5555001", next(dashboard).getIntent().getStringExtra("key"));
    }

    @Test
    public void redeemWritesTheFilledMethodAndAsksForTheEmptyOnes() {
        register("earn-3", "Ray Stone", "5555003", "333444", "1111");
        // Waiting for the registration's 1.0 first makes the 12.5 written next land after it
        // instead of being replaced by it.
        settle(() -> number("Users/5555003/selfearnings") == 1.0);
        new Firebase(DB + "Users/5555003/selfearnings").setValue(12.5);
        Activity payments = openPayments("5555003", "333444");
        // The payments total shows two decimals, so 12.5 appears as 12.50.
        settle(() -> text(payments.findViewById(R.id.txtTotalAmountPay)).equals("12.50"));
        tap(root(payments), "Withdrawals");
        // With no paid redeem yet, the withdrawals dialog shows its no-records view.
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.txtnoRecords).getVisibility());
        dialog().findViewById(R.id.withBack).performClick();

        tap(root(payments), "Redeem");
        Dialog redeem = dialog();
        assertEquals("12.50", text(redeem.findViewById(R.id.amountRedeem)));
        // At 12.50 the covering view stays invisible, so the redeem form is usable.
        assertEquals(View.INVISIBLE, redeem.findViewById(R.id.disableRedeem).getVisibility());
        ((Spinner) redeem.findViewById(R.id.paymentSpinner)).setSelection(1);
        // Idling lets the spinner's selection listener run before the labels and fields are
        // checked.
        settle(() -> true);
        assertEquals("Paypal", text(redeem.findViewById(R.id.txtConfirmPaymentMethod)));
        assertEquals(View.VISIBLE, redeem.findViewById(R.id.etPaypal).getVisibility());
        assertEquals(View.VISIBLE, redeem.findViewById(R.id.imgPaypal).getVisibility());
        assertEquals(View.INVISIBLE, redeem.findViewById(R.id.etPaytm).getVisibility());
        assertEquals(View.INVISIBLE, redeem.findViewById(R.id.imgPaytm).getVisibility());
        ((EditText) redeem.findViewById(R.id.etPaypal)).setText("ray@mail.example");
        // Only Paypal is filled, yet applying still writes the request and shows one toast for
        // each empty method.
        redeem.findViewById(R.id.applyRedeem).performClick();
        assertTrue(ShadowToast.showedToast("Please Enter Paytm Number"));
        assertTrue(ShadowToast.showedToast("Please Enter Phonepay Number"));
        assertTrue(ShadowToast.showedToast("Please Enter Tez Number"));
        Map<?, ?> request = (Map<?, ?>) read("Redeem/5555003");
        assertEquals("ray@mail.example", request.get("paypal"));
        assertEquals(12.5, ((Number) request.get("redeemamount")).doubleValue(), 0);
        // An empty method field leaves no paytm value in the stored request.
        assertEquals(null, request.get("paytm"));

        // A new request sets the status to none, and the totals stay none until something is paid.
        settle(() -> text(payments.findViewById(R.id.payRedeemStatus)).equals("none"));
        assertEquals("none", text(payments.findViewById(R.id.alltotalRedeem)));
        assertEquals("none", text(payments.findViewById(R.id.allPayWithdrawalEarn)));
        // The total is recomputed live from both fields: 12.5 self plus 0.5 team gives 13.00.
        new Firebase(DB + "Users/5555003/teamearnings").setValue(0.5);
        settle(() -> text(payments.findViewById(R.id.txtTotalAmountPay)).equals("13.00"));
        assertEquals("13.00", text(payments.findViewById(R.id.txtTotalAmountPay)));

        // These writes fill the request as a paid one, with history and totals, so the second
        // redeem can be checked against them.
        Firebase paid = new Firebase(DB + "Redeem/5555003");
        paid.child("previouswithdrawallist").setValue("12.50 by Paypal");
        paid.child("allredeem").setValue("12.50");
        paid.child("totalwithdrawal").setValue("12.50");
        paid.child("redeemstatus").setValue("paid");
        settle(() -> text(payments.findViewById(R.id.payRedeemStatus)).equals("paid"));
        tap(root(payments), "Redeem");
        ((EditText) dialog().findViewById(R.id.etPhonepay)).setText("5555003");
        // The second request replaces the amount and method, with 13.0 taken from the current
        // total, and resets the status to none.
        dialog().findViewById(R.id.applyRedeem).performClick();
        request = (Map<?, ?>) read("Redeem/5555003");
        assertEquals("5555003", request.get("phonepay"));
        assertEquals(13.0, ((Number) request.get("redeemamount")).doubleValue(), 0);
        assertEquals("none", request.get("redeemstatus"));
        // The history fields written for the paid request survive the new request.
        assertEquals("12.50 by Paypal", request.get("previouswithdrawallist"));
        assertEquals("12.50", request.get("allredeem"));
        assertEquals("12.50", request.get("totalwithdrawal"));
        tap(root(payments), "Information");
        // Information opens an alert dialog titled Information.
        assertEquals("Information", shadowOf((AlertDialog) dialog()).getTitle().toString());
        tap(root(payments), "Back");
        // Back from payments opens the main menu.
        assertEquals(MainMenuActivity.class, next(payments).getClass());
    }

    @Test
    public void belowTenTheRedeemIsCovered() {
        // Sal's referral code is the number 5555003, so Sal starts with 2.0 self earnings, shown
        // as 2.00.
        register("earn-4", "Sal Tate", "5555004", "444555", "5555003");
        Activity payments = openPayments("5555004", "444555");
        settle(() -> text(payments.findViewById(R.id.txtTotalAmountPay)).equals("2.00"));
        tap(root(payments), "Redeem");
        assertEquals("2.00", text(dialog().findViewById(R.id.amountRedeem)));
        // Below ten the covering view is visible, unlike the 12.50 case, where it stays invisible.
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.disableRedeem).getVisibility());
    }

    /**
     * Logs in and opens payments from the main menu, returning the started payments screen.
     */
    private static Activity openPayments(String number, String password) {
        MainMenuActivity menu = login(number, password);
        tap(root(menu), "Payments");
        return next(menu);
    }
}
