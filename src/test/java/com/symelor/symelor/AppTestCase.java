package com.symelor.symelor;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.MutableData;
import com.firebase.client.Transaction;
import com.firebase.client.ValueEventListener;

import java.security.Permission;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the tests share: the host's part (device id, main looper, the web engine's page loads, the process
 * exit) and the way from one screen to the next, against the stand-in servers that stubs/run starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    static final String DB = "https://rewards-db.example/";

    /** Idles the main looper until the condition holds, ten seconds at most. */
    static void settle(BooleanSupplier done) {
        // 200 rounds of a 50 ms sleep give the ten-second cap. The condition is checked before
        // each round, so one that already holds costs only the final idle.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupted wait fails the test instead of carrying on with a half-settled
                // looper.
                throw new AssertionError(e);
            }
        }
        // This last idle runs even after a timeout. settle never fails by itself, so callers
        // assert after it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets this phone's device id, as the phone has it. */
    static void device(String id) {
        // Screens read ANDROID_ID as the device id, so set it before launch or register.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start, resume and makes the window visible, so the views can be
        // found and clicked.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The launcher's screen, opened from the launcher's intent. */
    static LoginActivity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.symelor.symelor");
        LoginActivity login = (LoginActivity) start(screenClass(intent), intent);
        // One round trip to the database after start, so answers to reads made while the screen
        // started have time to arrive.
        read("Update");
        return login;
    }

    private static Class<? extends Activity> screenClass(Intent intent) {
        try {
            // Loads the class named in the intent's component, as an explicit intent resolves. An
            // unknown class fails the test.
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the screen that this one opens, and starts it as Android would. */
    static Activity next(Activity from) {
        // getNextStartedActivity removes the intent, so the wait only peeks and the intent is
        // taken once.
        settle(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen opened", intent);
        return start(screenClass(intent), intent);
    }

    static void fill(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Clicks the view that shows this text, as a user taps it. */
    static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull("nothing shows " + text, view);
        view.performClick();
        // Idles once so work posted by the click handler runs before the caller looks.
        settle(() -> true);
    }

    private static View find(View view, String text) {
        // Depth-first search with an exact text match, and the first match wins. Unlike print,
        // hidden views count too.
        if (view instanceof TextView && text.equals(text(view))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View root(Activity screen) {
        return screen.getWindow().getDecorView();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Reads a value from the database, as it stands once the server has answered. */
    static Object read(String path) {
        // Single-slot arrays, because the listener may only capture effectively final locals.
        Object[] value = new Object[1];
        // A separate flag, because a missing path arrives as a null value.
        boolean[] arrived = new boolean[1];
        new Firebase(DB + path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
                arrived[0] = true;
            }

            // A cancelled read never sets arrived, so settle runs out its ten seconds and read
            // returns null.
            @Override
            public void onCancelled(FirebaseError error) {
            }
        });
        settle(() -> arrived[0]);
        return value[0];
    }

    static double number(String path) {
        // Throws when the path holds no number, including when it is absent.
        return ((Number) read(path)).doubleValue();
    }

    /** Registers through the launcher's register screen and returns the login screen that it opens. */
    static LoginActivity register(String device, String name, String number, String password, String referral) {
        device(device);
        Activity register = openRegister();
        fillForm(register, name, name.replace(' ', '.') + "@mail.example", password, password, number, referral);
        register.findViewById(R.id.btnRegister).performClick();
        return (LoginActivity) next(register);
    }

    static Activity openRegister() {
        LoginActivity login = launch();
        login.findViewById(R.id.btnOpenRegister).performClick();
        return next(login);
    }

    /** Fills name, email, password, its confirmation, number and referral code. */
    static void fillForm(Activity register, String... values) {
        // Values go in this order. Fewer than six values throw ArrayIndexOutOfBoundsException.
        int[] ids = {R.id.eName, R.id.eEmail, R.id.ePassword, R.id.eConfirmPassword, R.id.eNumber, R.id.eReferral};
        for (int i = 0; i < ids.length; i++) {
            fill(register, ids[i], values[i]);
        }
    }

    /** Logs in from the launcher's screen and returns the main menu that it opens. */
    static MainMenuActivity login(String number, String password) {
        LoginActivity login = launch();
        fill(login, R.id.ePhoneNumber, number);
        fill(login, R.id.ePassword, password);
        login.findViewById(R.id.btnLogin).performClick();
        return (MainMenuActivity) next(login);
    }

    /** The web engine's part: the page loads, and after a click on the ad, another page finishes. */
    static void clickAd(Activity screen) {
        android.webkit.WebView web = screen.findViewById(R.id.webSuperAd1);
        // Waits until the screen has set its WebViewClient. Robolectric's WebView loads nothing,
        // so each page finish is signalled here by hand.
        settle(() -> shadowOf(web).getWebViewClient() != null);
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        web.loadUrl("https://ads.example/landing");
        // The second finish, for the landing page, stands for the click on the ad.
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
    }

    /** Writes a value and waits for the server to take it, then the connection drops and comes back. */
    static void writeThenReconnect(String path, double value) {
        boolean[] written = new boolean[1];
        // The completion listener runs once the server has taken the write, so the reconnect
        // happens after it.
        new Firebase(DB + path).setValue(value, (error, ref) -> written[0] = true);
        settle(() -> written[0]);
        // Dropping and restoring the connection makes the client listen again, as a phone that
        // comes back online would.
        Firebase.goOffline();
        Firebase.goOnline();
    }

    /** Runs the action while the database has not answered yet: its client's thread is kept busy meanwhile. */
    static void beforeTheServerAnswers(Runnable action) {
        CountDownLatch busy = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        // doTransaction runs on the database client's thread. Holding it there keeps every other
        // answer queued until answer is counted down.
        new Firebase(DB + "hold").runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData data) {
                busy.countDown();
                try {
                    answer.await();
                } catch (InterruptedException e) {
                    // Keeps the interrupt flag. Aborting leaves "hold" unchanged.
                    Thread.currentThread().interrupt();
                }
                return Transaction.abort();
            }

            @Override
            public void onComplete(FirebaseError error, boolean committed, DataSnapshot snapshot) {
            }
        });
        try {
            // Waits until the thread is really held, so action cannot race an early answer.
            busy.await();
            action.run();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        } finally {
            // Released in finally even when action fails, or the queued answers would never come
            // and later reads would hang.
            answer.countDown();
        }
    }

    /** Runs an action that ends the process, and tells whether it asked to exit. */
    static boolean exits(Runnable action) {
        // Permits everything except exit, which becomes an exception. The JVM then survives, and
        // the exit request can be seen.
        SecurityManager host = new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(host);
        try {
            action.run();
            // Runs posted work too, since an exit may come from it and not from the click.
            settle(() -> true);
            return false;
        } catch (SecurityException e) {
            return true;
        } finally {
            // Removed in finally so later tests run without it.
            System.setSecurityManager(null);
        }
    }
}
