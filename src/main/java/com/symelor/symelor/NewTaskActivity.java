/*
 * Shows one ad task and pays for it. A background thread fetches a web page, and the page title
 * becomes the URL loaded in a WebView. When a finished page's URL differs from the URL recorded
 * right after loading, a 100-second counter starts, and when it ends the Next control appears.
 * Tapping Next opens a dialog with the self and team rates; confirming runs Firebase transactions
 * that add those rates to the user's and the referrer's earnings, then opens MainMenuActivity. The
 * user key, rates and task value arrive as Intent extras, and the referrer code is read
 * asynchronously in onStart and shared through a field.
 */
package com.symelor.symelor;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.MutableData;
import com.firebase.client.Transaction;
import com.firebase.client.ValueEventListener;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class NewTaskActivity extends AppCompatActivity {

    /**
     * Guard for sendTaskLimit: it starts at 1 and becomes 2 on the first write, so mytaskdate is
     * written at most once per activity instance.
     */
    int compareC = 1;
    /**
     * Never changed here; it is always sent to MainMenuActivity as the "tdt" extra with value 1.
     */
    int todayTaskDone = 1;
    /**
     * Hold the latest sum computed inside the earnings transactions; Firebase may call
     * doTransaction more than once, and each run overwrites them.
     */
    double conSE;
    double conTE;
    private ProgressBar progress1;
    private TextView result;
    String convert;

    TextView txtCountDown;
    TextView txtClickCount;
    TextView txt_btnNext;

    String originalUrl;
    String currentUrl;

    private WebView webSuperAd1;

    /**
     * Filled asynchronously by myRefer. Until that read returns it stays null, so setEarnings
     * skips the team credit and null is forwarded as "teamrefcode".
     */
    String referral;
    String getNumberNewTask;

    double setSelf;
    double setTeam;
    double setTaskWeb;
    private String stringLoadSite;


    final long totalSeconds = 100;
    final long intervalSeconds = 1;


    /**
     * Runs for totalSeconds with one tick per intervalSeconds; it is started from onPageFinished
     * and cancelled in startMyReward and onDestroy.
     */
    CountDownTimer timer = new CountDownTimer(totalSeconds * 1000, intervalSeconds * 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Shows elapsed rather than remaining seconds: with 70000 ms left, (100000 - 70000) /
            // 1000 = 30.
            txtCountDown.setText("" + (totalSeconds * 1000 - millisUntilFinished)/1000);
        }

        @Override
        public void onFinish() {
            // Ticks may not land exactly on the last second, so the full count is written
            // explicitly before Next is revealed.
            txtCountDown.setText("" + totalSeconds);
            progress1.setVisibility(View.INVISIBLE);
            txt_btnNext.setVisibility(View.VISIBLE);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_task);

        Intent intent = getIntent();
        getNumberNewTask = intent.getStringExtra("key");

        // Fallbacks when the caller sends no extra: 0.014 for self, 0.007 for team and 0.00 for
        // the task value.
        setSelf = intent.getDoubleExtra("self", 0.014);

        setTeam = intent.getDoubleExtra("team", 0.007);

        setTaskWeb = intent.getDoubleExtra("taskdone", 0.00);

        txtCountDown = (TextView)findViewById(R.id.txtCountDown);
        progress1 = (ProgressBar)findViewById(R.id.progress1);
        txtClickCount = (TextView)findViewById(R.id.txtClickCount);
        txt_btnNext = (TextView)findViewById(R.id.txt_btnNext);
        result = (TextView)findViewById(R.id.result);

        webSuperAd1 = (WebView)findViewById(R.id.webSuperAd1);

        progress1.setVisibility(View.VISIBLE);
        // Only the timer's onFinish makes Next visible, and an invisible view takes no clicks, so
        // the reward dialog opens only after the countdown completes.
        txt_btnNext.setVisibility(View.INVISIBLE);




        txt_btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMyReward();
            }
        });
    }

    @Override
    public void onBackPressed() {
        myAlertExit();
    }

    // The title of the fetched page is used as the URL to load in the WebView.
    private void getWebsite() {
        final StringBuilder builder = new StringBuilder();

        // Jsoup's connect().get() does blocking network I/O, which Android does not allow on the
        // main thread; views are touched only inside runOnUiThread below.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Document doc = Jsoup.connect("https://www.specs-blog.example/2019/02/clcblogb.html").get();
                    String title = doc.title();
                    doc.select("a[href]");

                    builder.append(title).append("\n");
                } catch (IOException e) {
                    // On failure the builder holds the error message instead, and that text flows
                    // into result and loadUrl exactly as a title would.
                    builder.append("Error :").append(e.getMessage()).append("\n");
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        result.setText(builder.toString());

                        // The URL is read back from the result view rather than the builder, so
                        // the text shown and the text loaded are the same string.
                        convert = result.getText().toString();

                        webSuperAd1.loadUrl(convert);

                        WebSettings wSet = webSuperAd1.getSettings();
                        wSet.setJavaScriptEnabled(true);
                        wSet.setLoadWithOverviewMode(true);
                        wSet.setUseWideViewPort(true);
                        wSet.setSupportZoom(true);
                        wSet.setBuiltInZoomControls(false);
                        wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                        wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
                        wSet.setDomStorageEnabled(true);

                        webSuperAd1.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                        webSuperAd1.setScrollbarFadingEnabled(true);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            webSuperAd1.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                        } else {
                            webSuperAd1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        }

                        // Recorded right after the load is requested. Later finished pages are
                        // compared with it to detect that the user moved away from the first page,
                        // which counts as a click.
                        originalUrl = webSuperAd1.getUrl();

                        webSuperAd1.setWebViewClient(new WebViewClient(){
                            public void onPageStarted(WebView view, String url, Bitmap favicon){
                                super.onPageStarted(view, url, favicon);
                                progress1.setVisibility(View.VISIBLE);
                            }

                            public void onPageFinished(WebView view, String url){
                                super.onPageFinished(view, url);
                                progress1.setVisibility(View.INVISIBLE);
                                currentUrl = webSuperAd1.getUrl();

                                // This can fire on every later page that finishes with a different
                                // URL, not only on the first one.
                                if (!currentUrl.equals(originalUrl)) {
                                    Toast.makeText(NewTaskActivity.this, "Clicked Successfully", Toast.LENGTH_SHORT).show();

                                    timer.start();
                                    txtClickCount.setText("2");
                                }
                            }

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                // Returning false keeps navigation inside this WebView instead of
                                // handing links to another app, and the URL comparison above
                                // depends on that.
                                return false;
                            }
                        });
                    }
                });
            }
        }).start();
    }


    private void setEarnings() {
        Firebase.setAndroidContext(this);

        if (!getNumberNewTask.isEmpty()){
            final Firebase sendMySelfFire;
            sendMySelfFire = new Firebase("https://rewards-db.example/Users/" + getNumberNewTask + "/selfearnings");
            // runTransaction reads the current value and calls doTransaction again if the node
            // changes concurrently, so the increment is not lost to other writers.
            sendMySelfFire.runTransaction(new Transaction.Handler() {
                @Override
                public Transaction.Result doTransaction(MutableData mutableData) {
                    Double selfEarnings = mutableData.getValue(Double.class);

                    // A null read (node absent or not yet fetched) leaves the data untouched, and
                    // success then commits it unchanged. Example: a stored 1.000 becomes 1.014
                    // with the default self rate.
                    if (selfEarnings != null) {
                        conSE = selfEarnings + setSelf;

                        mutableData.setValue(conSE);
                    }
                    return Transaction.success(mutableData);
                }

                @Override
                public void onComplete(FirebaseError firebaseError, boolean committed, DataSnapshot dataSnapshot) {
                }
            });
        }

        // The team credit goes to the referrer's node, not the current user's; with the default
        // rate, 0.500 becomes 0.507.
        if (referral != null && !referral.isEmpty()){
            final Firebase sendClientRefer;
            sendClientRefer = new Firebase("https://rewards-db.example/Users/" + referral + "/teamearnings");
            sendClientRefer.runTransaction(new Transaction.Handler() {
                @Override
                public Transaction.Result doTransaction(MutableData mutableData) {
                    Double teamEarnings = mutableData.getValue(Double.class);

                    if (teamEarnings != null) {
                        conTE = teamEarnings + setTeam;

                        mutableData.setValue(conTE);
                    }
                    return Transaction.success(mutableData);
                }

                @Override
                public void onComplete(FirebaseError firebaseError, boolean committed, DataSnapshot dataSnapshot) {

                }
            });
        }
    }

    private void myRefer() {
        Firebase.setAndroidContext(this);

        Firebase createAcc;
        createAcc = new Firebase("https://rewards-db.example/Users/" + getNumberNewTask + "/referral");

        // A single-value listener reads the referral once and then detaches.
        createAcc.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                referral = dataSnapshot.getValue(String.class);

            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
    }

    private void sendTaskLimit() {
        Firebase.setAndroidContext(this);

        if (compareC == 1){
            compareC = compareC + 1;

            Firebase taskdate;
            taskdate = new Firebase("https://rewards-db.example/Users/" + getNumberNewTask);

            // Writes setTaskWeb to the user's mytaskdate child. The write is issued
            // asynchronously, just before the exit handler ends the process.
            taskdate.child("mytaskdate").setValue(setTaskWeb);
        }
    }

    private void myAlertExit(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setIcon(R.drawable.ningal)
                .setTitle("Exit!")
                .setMessage("Are you sure want to exit.")
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendTaskLimit();
                        // finishAffinity closes this task's activities, then System.exit
                        // terminates the process.
                        finishAffinity();
                        System.exit(0);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }



    private void startMyReward() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with a null parent because the AlertDialog supplies its own container for the
        // view.
        View subView = inflater.inflate(R.layout.com_tas, null);

        final TextView txtSelf = (TextView)subView.findViewById(R.id.txtCpcSelf);
        final TextView txTeam = (TextView)subView.findViewById(R.id.txtSelfb);
        final Button backRewB = (Button)subView.findViewById(R.id.meBackRewb);

        txtSelf.setText(String.valueOf(setSelf));
        txTeam.setText(String.valueOf(setTeam));

        final AlertDialog alertReward = new AlertDialog.Builder(this)
                .setView(subView).create();

        alertReward.show();

        // The earnings transactions start before navigation. The timer is cancelled so onFinish
        // cannot touch views of a finishing activity, and the dialog is dismissed after finish so
        // it is not left showing.
        backRewB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEarnings();
                timer.cancel();
                Toast.makeText(NewTaskActivity.this, "Done!", Toast.LENGTH_SHORT).show();

                Intent intent = new Intent(NewTaskActivity.this, MainMenuActivity.class);
                // MainMenuActivity receives the user key, the current rates and the referral under
                // these extra names, which differ from the names onCreate reads.
                intent.putExtra("key", getNumberNewTask);
                intent.putExtra("tdt", todayTaskDone);
                intent.putExtra("taskdon", setTaskWeb);
                intent.putExtra("selfreward", setSelf);
                intent.putExtra("teamrefcode", referral);
                intent.putExtra("team", setTeam);
                startActivity(intent);
                finish();
                alertReward.dismiss();
            }
        });
    }



    private void selftaskConfirmation() {

        Firebase createAcc;
        createAcc = new Firebase("https://rewards-db.example/Users/" + getNumberNewTask + "/selfearnings");

        // addValueEventListener stays attached until it is removed, unlike the single read in
        // myRefer; both callbacks here are empty.
        createAcc.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs each time the activity comes back to the foreground, so the page fetch, the
        // WebView setup and the referral read repeat every time.
        getWebsite();
        myRefer();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks, which would otherwise update views of a destroyed activity.
        timer.cancel();
    }
}
