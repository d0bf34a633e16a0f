/*
 * Shows a web page that the user must click through, then times how long they stay. On start, two
 * background threads fetch page titles with Jsoup. The first title is loaded as the WebView's URL,
 * and the second is parsed into contask. When a page finishes at a URL different from the first
 * one, the 100-second countdown starts, and when it ends the next button appears, passing key and
 * contask to NewTaskActivity. Back opens an exit dialog whose Exit writes contask to the user's
 * mytaskdate once and ends the process.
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
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class TaskActivity extends AppCompatActivity {

    private ProgressBar progress1;

    /**
     * Both fetches run on every onStart, so returning to the activity reloads the page and
     * re-reads contask.
     */
    @Override
    protected void onStart() {
        super.onStart();
        getWebsite();
        getWebtask();
    }

    //Time setup
    final long totalSeconds = 100;
    /**
     * With totalSeconds at 100, the countdown lasts 100,000 ms and ticks every 1,000 ms.
     */
    final long intervalSeconds = 1;


    //Declaration
    TextView txtCountDown, txtClickCount, txt_btnNext, resulttask;

    private TextView result;
    private WebView webSuperAd1;


    /**
     * The user's key under Users, taken from the "key" extra; it is used for the mytaskdate write
     * and passed on to NewTaskActivity.
     */
    String getNumberTask;

    private Firebase sendMyTask;

    String convert;
    /**
     * originalUrl is captured just after the first loadUrl; every finished page load compares its
     * own URL against it.
     */
    String originalUrl,currentUrl;

    /**
     * Guard for sendTaskLimit: it starts at 1 and becomes 2 after the first write, so later calls
     * write nothing.
     */
    int compareC = 1;

    double getSelf,getTeam;




    //Counter
    CountDownTimer timer = new CountDownTimer(totalSeconds * 1000, intervalSeconds * 1000) {
        @Override
        public void onTick(long l) {
            // onTick receives the remaining milliseconds, so this displays elapsed seconds: with
            // 97,000 ms left it shows (100,000 − 97,000) / 1000 = 3.
            txtCountDown.setText("" + (totalSeconds * 1000 - l) / 1000);
        }

        @Override
        public void onFinish() {
            // At the end the display is set to the full 100 and the next button becomes visible;
            // this is the one place in the file that shows it.
            txtCountDown.setText("" + totalSeconds);
            progress1.setVisibility(View.INVISIBLE);
            txt_btnNext.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Parsed from the second fetched title; it stays at the default 0.0 until that fetch lands, so
     * a next or exit press before then sends 0.0.
     */
    double contask;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);

        Intent intent = getIntent();
        getNumberTask = intent.getStringExtra("key");
        // Both extras fall back to 0 when absent.
        getSelf = intent.getDoubleExtra("self",0);
        getTeam = intent.getDoubleExtra("team",0);

        txtCountDown = (TextView) findViewById(R.id.txtCountDown);
        resulttask = (TextView) findViewById(R.id.resulttask);

        progress1 = (ProgressBar) findViewById(R.id.progress1);
        txtClickCount = (TextView) findViewById(R.id.txtClickCount);
        txt_btnNext = (TextView) findViewById(R.id.txt_btnNext);
        result = (TextView) findViewById(R.id.result);
        webSuperAd1 = (WebView) findViewById(R.id.webSuperAd1);

        // The progress bar shows while the first page loads, and the next button stays hidden
        // until the countdown finishes.
        progress1.setVisibility(View.VISIBLE);
        txt_btnNext.setVisibility(View.INVISIBLE);

        txt_btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The timer is cancelled before leaving, and finish() removes this activity so
                // Back from NewTaskActivity does not return here.
                timer.cancel();
                Toast.makeText(TaskActivity.this, "Done!", Toast.LENGTH_SHORT).show();

                Intent intent = new Intent(TaskActivity.this, NewTaskActivity.class);
                intent.putExtra("key",getNumberTask);
                intent.putExtra("taskdone",contask);
                startActivity(intent);
                finish();


            }
        });

    }

    @Override
    public void onBackPressed() {

        // Back does not close the activity; it only opens the exit dialog.
        myAlertExit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from updating views after the activity is gone.
        timer.cancel();
    }


    /**
     * Fetches on a worker thread, since Android disallows network calls on the main thread, then
     * posts to the UI thread, where views may be touched. The page title plus an appended newline
     * becomes the text passed to loadUrl; on IOException the error text goes there instead.
     */
    private void getWebsite() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                final StringBuilder builder = new StringBuilder();


                try {
                    Document doc = Jsoup.connect("https://content-host.example/2019/02/clcblog.html").get();
                    String title = doc.title();
                    // The selected links are discarded; only the title is used.
                    doc.select("a[href]");

                    builder.append(title).append("\n");


                } catch (IOException e) {
                    builder.append("Error :").append(e.getMessage()).append("\n");
                }

                TaskActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        result.setText(builder.toString());
                        //Instant Open
                        convert = result.getText().toString();
                        webSuperAd1.loadUrl(convert);
                        WebSettings settings = webSuperAd1.getSettings();
                        settings.setJavaScriptEnabled(true);
                        settings.setLoadWithOverviewMode(true);
                        settings.setUseWideViewPort(true);
                        settings.setSupportZoom(true);
                        settings.setBuiltInZoomControls(false);
                        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                        settings.setDomStorageEnabled(true);

                        webSuperAd1.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                        webSuperAd1.setScrollbarFadingEnabled(true);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            webSuperAd1.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                        } else {
                            webSuperAd1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        }
                        //Instant Open

                        originalUrl = webSuperAd1.getUrl();



                        // Every page load toggles the progress bar. Any finished load whose URL
                        // differs from originalUrl reaches the click branch, so further navigation
                        // calls timer.start() again.
                        webSuperAd1.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                super.onPageStarted(view, url, favicon);
                                progress1.setVisibility(View.VISIBLE);
                                //load start load the data and put visibility visible
                            }

                            @Override
                            public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(view, url);
                                progress1.setVisibility(View.INVISIBLE);

                                currentUrl = webSuperAd1.getUrl();

                                // A changed URL means the user clicked through, which starts the countdown
                                if (!currentUrl.equals(originalUrl)){
                                    Toast.makeText(TaskActivity.this, "Clicked Successfully",Toast.LENGTH_SHORT).show();
                                    timer.start();
                                    txtClickCount.setText("1");
                                }

                            }

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                // Returning false lets the WebView load each link itself, so
                                // clicked pages stay in this view and reach onPageFinished here.
                                return false;
                            }
                        });
                    }
                });
            }
        }).start();
    }

   /**
    * Writes contask to Users/<key>/mytaskdate at most once per activity instance, guarded by
    * compareC; it is called from the Exit button.
    */
   private void sendTaskLimit() {


       Firebase.setAndroidContext(this);
       if (compareC == 1){
           compareC = compareC + 1;

           sendMyTask = new Firebase("https://rewards-db.example/Users/" + getNumberTask);
           sendMyTask.child("mytaskdate").setValue(contask);


       }



    }


    /**
     * Same fetch pattern as getWebsite, but the title is parsed as a number. Double.parseDouble
     * trims surrounding whitespace, so the appended newline is ignored: a title of "3" gives
     * contask 3.0 and resulttask shows "3.0".
     */
    private void getWebtask() {


        new Thread(new Runnable() {
            @Override
            public void run() {
                final StringBuilder buildertask = new StringBuilder();


                try {
                    Document doctask = Jsoup.connect("https://www.site.example/2019/02/taskcount.html").get();
                    String taskdon = doctask.title();
                    doctask.select("a[href]");

                    buildertask.append(taskdon).append("\n");


                } catch (IOException e) {
                    buildertask.append("Error :").append(e.getMessage()).append("\n");
                }

                TaskActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        contask = Double.parseDouble(buildertask.toString());

                        resulttask.setText(String.valueOf(contask));

                    }
                });
            }
        }).start();
    }

    /**
     * Attaches a persistent listener to the user's selfearnings whose callbacks take no action.
     */
    private void oldSelfIncome() {


        Firebase sendsellE = new Firebase("https://rewards-db.example/Users/"+getNumberTask+"/selfearnings");
        sendsellE.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {



            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });

    }


    /**
     * Exit sends the mytaskdate write, then finishAffinity closes this task's activities and
     * System.exit(0) ends the process; No just dismisses the dialog.
     */
    private void myAlertExit(){
        // Build an AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Set an icon and a title for alert dialog
        builder.setIcon(R.drawable.ningal);
        builder.setTitle("Exit!");
        // Ask the final question
        builder.setMessage("Are you sure want to exit.");
        // Set the alert dialog yes button click listener
        builder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Called before finishAffinity and System.exit so that the write is issued while
                // the process is still running.
                sendTaskLimit();

                finishAffinity();
                System.exit(0);
            }
        });
        // Set the alert dialog no button click listener


        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });

        AlertDialog  dialog = builder.create();
        // Display the two buttons alert dialog
        dialog.show();
    }


}
