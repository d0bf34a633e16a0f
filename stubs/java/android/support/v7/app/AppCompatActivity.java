// Stand-in for the support library's AppCompatActivity (not served by any registry here):
// the app's screens only use what the platform's Activity already has.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
