/*
 * Covers the main menu after a real registration and login: the profile and team dialogs, the site
 * pages, rating, WhatsApp contact, exit, and the start of a task. Dialog contents are read from
 * the latest dialog, and started intents are taken from the menu's started-activity queue, so each
 * check follows the tap that produced it. The last test shows that a task starts only after both
 * of the menu's task numbers have come from the database.
 */
package com.symelor.symelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;

public class MainMenuTest extends AppTestCase {

    @Test
    public void theMenuShowsProfileTeamAndTheSitesPages() {
        register("menu-1", "Jo Lane", "5553001", "111222", "1111");
        MainMenuActivity menu = login("5553001", "111222");
        tap(root(menu), "Profile");
        Dialog profile = dialog();
        // The sponsor arrives from the database last, so waiting for it also covers the other
        // profile fields.
        settle(() -> text(profile.findViewById(R.id.mySponsor)).equals("1111"));
        assertEquals("Jo Lane", text(profile.findViewById(R.id.setMyName)));
        assertEquals("Jo Lane", text(profile.findViewById(R.id.setMyNameProfile)));
        // The register helper builds the email from the name with spaces replaced by dots.
        assertEquals("Jo.Lane@mail.example", text(profile.findViewById(R.id.setMyEmail)));
        assertEquals("5553001", text(profile.findViewById(R.id.setMyNumber)));
        assertEquals("1111", text(profile.findViewById(R.id.mySponsor)));

        tap(root(menu), "Create team");
        Dialog team = dialog();
        // The referral code offered to share is the user's own number.
        assertEquals("5553001", text(team.findViewById(R.id.numMyRefferal)));
        team.findViewById(R.id.btn_CopyandShare).performClick();
        String copied = menu.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
        // Copy and share puts the message on the clipboard and starts a chooser whose inner intent
        // carries the same text.
        assertTrue(copied.contains("Referral Code =  5553001"));
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(copied, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        tap(root(menu), "How it works");
        // Each info dialog loads its page into its own web view.
        assertEquals("https://www.site.example/2019/02/work.html",
                shadowOf((WebView) dialog().findViewById(R.id.webTutoHow)).getLastLoadedUrl());
        tap(root(menu), "Rules");
        assertEquals("https://www.site.example/2019/02/rules.html",
                shadowOf((WebView) dialog().findViewById(R.id.webRules)).getLastLoadedUrl());
    }

    @Test
    public void rateUsWhatsAppAndExitGoOutsideTheApp() {
        register("menu-2", "Lou Nash", "5553002", "222333", "1111");
        MainMenuActivity menu = login("5553002", "222333");
        tap(root(menu), "Rate us");
        // Without activity checks, the market link starts as it is.
        assertEquals("market://details?id=com.symelor.symelor", shadowOf(menu).getNextStartedActivity().getDataString());

        // Once started activities must resolve and only a browser handles the store's web page,
        // rate us opens that web page instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Uri page = Uri.parse("http://play.google.com/store/apps/details?id=com.symelor.symelor");
        shadowOf(menu.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page),
                ShadowResolveInfo.newResolveInfo("Browser", "browser.example", "browser.example.Browse"));
        tap(root(menu), "Rate us");
        assertEquals(page, shadowOf(menu).getNextStartedActivity().getData());
        tap(root(menu), "Contact us on WhatsApp");
        // With no WhatsApp app resolvable, the tap only shows a toast.
        assertEquals("WhatsApp not installed.", ShadowToast.getTextOfLatestToast());

        // Back on the menu asks in an Exit dialog, and its positive button asks the process to
        // exit.
        menu.onBackPressed();
        AlertDialog exit = (AlertDialog) dialog();
        assertEquals("Exit!", shadowOf(exit).getTitle().toString());
        assertTrue(exits(() -> exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick()));
    }

    @Test
    public void aTaskStartsOnlyOnceBothTaskNumbersHaveArrived() {
        register("menu-3", "Kit Moss", "5553003", "333444", "1111");
        MainMenuActivity menu = login("5553003", "333444");
        // A second menu opened while the client's thread is busy has no task numbers yet, so Start
        // task shows Try Again.
        beforeTheServerAnswers(() -> {
            MainMenuActivity early = start(MainMenuActivity.class, new Intent().putExtra("key", "5553003"));
            tap(root(early), "Start task");
            assertEquals("Try Again", ShadowToast.getTextOfLatestToast());
        });
        // The second task number arrives as 2.0 while the first stays 1.0, and only then does
        // Start task open a task.
        settle(() -> text(menu.findViewById(R.id.checkDateBlog)).equals("2.0"));
        assertEquals("1.0", text(menu.findViewById(R.id.checkDateFire)));
        tap(root(menu), "Start task");
        Intent task = shadowOf(menu).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), task.getComponent().getClassName());
        // The task screen receives the logged-in number as its key extra.
        assertEquals("5553003", task.getStringExtra("key"));
    }
}
