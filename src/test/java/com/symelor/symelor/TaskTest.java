/*
 * Robolectric tests that run the daily task from the main menu through two ad screens and check
 * the balances stored under Users in the Firebase database. Each test creates an account, logs in,
 * waits with settle until the menu's date fields show the expected values, and then taps Start
 * task. Each call to next returns the screen that was just started, so the following screen can be
 * driven. watchAd checks one ad screen's URL, click count and Next countdown, then presses Next.
 */
package com.symelor.symelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.firebase.client.Firebase;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TaskTest extends AppTestCase {

    @Test
    public void aFinishedTaskCreditsBothEarningsAndFillsTodaysLimit() {
        register("task-1", "Max Orr", "5554001", "111222", "1111");
        register("task-2", "Ned Pike", "5554002", "222333", "5554001");
        MainMenuActivity menu = login("5554002", "222333");
        // The tap waits until checkDateBlog reads 2.0, the same value later expected in
        // mytaskdate.
        settle(() -> text(menu.findViewById(R.id.checkDateBlog)).equals("2.0"));
        tap(root(menu), "Start task");

        Activity first = next(menu);
        watchAd(first, "https://ads.example/first", "1");
        Activity second = next(first);
        watchAd(second, "https://ads.example/second", "2");
        Dialog reward = dialog();
        // The dialog shows the user's own reward, 0.014, and the sponsor's share, 0.007.
        assertEquals("0.014", text(reward.findViewById(R.id.txtCpcSelf)));
        assertEquals("0.007", text(reward.findViewById(R.id.txtSelfb)));
        reward.findViewById(R.id.meBackRewb).performClick();

        MainMenuActivity after = (MainMenuActivity) next(second);
        assertTrue(ShadowToast.showedToast("Task Done Successfuly!"));
        // The exact checks wait until selfearnings passes 2, so they run after the credit is
        // written.
        settle(() -> number("Users/5554002/selfearnings") > 2);
        // If the credits equal the dialog's figures, the balances before were 2.0 for the user and
        // 0.15 for the sponsor, since 2.0 + 0.014 = 2.014 and 0.15 + 0.007 = 0.157.
        assertEquals(2.014, number("Users/5554002/selfearnings"), 1e-9);
        assertEquals(0.157, number("Users/5554001/teamearnings"), 1e-9);
        assertEquals(2.0, number("Users/5554002/mytaskdate"), 0);
        settle(() -> text(after.findViewById(R.id.checkDateFire)).equals("2.0")
                && text(after.findViewById(R.id.checkDateBlog)).equals("2.0"));
        // Once mytaskdate matches the date shown, a second Start task gets only the limit alert
        // and opens no activity.
        tap(root(after), "Start task");
        assertEquals("Today Task Limit full!", shadowOf((AlertDialog) dialog()).getTitle().toString());
        assertEquals(null, shadowOf(after).getNextStartedActivity());

        // After a reconnect the written 0.5 must still be there and must not be replaced.
        writeThenReconnect("Users/5554001/teamearnings", 0.5);
        assertEquals("a dropped connection keeps later credits", 0.5, number("Users/5554001/teamearnings"), 0);
    }

    @Test
    public void anAccountWithNoTaskDateOrSponsorYetDoesTheTask() {
        // The account is written directly, without mytaskdate or a sponsor, so the task must work
        // without either field.
        Map<String, Object> user = new HashMap<>();
        user.put("name", "Pat Rowe");
        user.put("444555", "password");
        user.put("selfearnings", 1.0);
        new Firebase(DB + "Users/5554004").setValue(user);
        MainMenuActivity menu = login("5554004", "444555");
        settle(() -> text(menu.findViewById(R.id.checkDateFire)).equals("1.0")
                && text(menu.findViewById(R.id.checkDateBlog)).equals("2.0"));
        tap(root(menu), "Start task");
        Activity first = next(menu);
        watchAd(first, "https://ads.example/first", "1");
        Activity second = next(first);
        watchAd(second, "https://ads.example/second", "2");
        dialog().findViewById(R.id.meBackRewb).performClick();
        next(second);
        settle(() -> number("Users/5554004/selfearnings") > 1);
        // The credit is again 0.014, on top of the seeded 1.0.
        assertEquals(1.014, number("Users/5554004/selfearnings"), 1e-9);
    }

    @Test
    public void leavingTheFirstAdRecordsTodaysTask() {
        register("task-3", "Oda Quinn", "5554003", "333444", "1111");
        MainMenuActivity menu = login("5554003", "333444");
        settle(() -> text(menu.findViewById(R.id.checkDateBlog)).equals("2.0"));
        tap(root(menu), "Start task");
        Activity task = next(menu);
        // Back is pressed only after resulttask shows 2.0.
        settle(() -> text(task.findViewById(R.id.resulttask)).equals("2.0"));
        task.onBackPressed();
        AlertDialog exit = (AlertDialog) dialog();
        assertEquals("Exit!", shadowOf(exit).getTitle().toString());
        assertTrue(exits(() -> exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick()));
        // Confirming Exit on the first ad still stores 2.0 in mytaskdate, even though no ad was
        // watched.
        settle(() -> number("Users/5554003/mytaskdate") == 2.0);
        assertEquals(2.0, number("Users/5554003/mytaskdate"), 0);
    }

    /** Loads the ad, clicks it, lets the countdown run out and presses Next. */
    private static void watchAd(Activity screen, String ad, String clicks) {
        WebView web = screen.findViewById(R.id.webSuperAd1);
        // The URL is read only after a WebViewClient is attached.
        settle(() -> shadowOf(web).getWebViewClient() != null);
        assertEquals(ad, shadowOf(web).getLastLoadedUrl().trim());
        clickAd(screen);
        assertEquals("Clicked Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(clicks, text(screen.findViewById(R.id.txtClickCount)));
        View next = screen.findViewById(R.id.txt_btnNext);
        // Next is still hidden after 99 seconds and shown after 100, so the countdown ends between
        // the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(99));
        assertEquals(View.INVISIBLE, next.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        settle(() -> true);
    }
}
