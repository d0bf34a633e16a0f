/*
 * Serves as the app's main menu: it reads the user's number and task extras from the launching
 * intent, then on every start loads two task counts and compares them when the user asks to open
 * tasks. The admin count comes from a web page title fetched on a background thread and parsed on
 * the UI thread. The user's count comes from a live Firebase listener on the user's mytaskdate
 * node. Both land in shared fields that openMyView reads, so it only proceeds once both have
 * arrived. Other handlers show dialogs, start other activities passing the number as "key", or
 * launch share, store and messaging intents.
 */
package com.symelor.symelor;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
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

public class MainMenuActivity extends AppCompatActivity {

    /**
     * getNumber is the path segment under Users/ for this user's own records and is passed on as
     * the "key" extra; getTeamRefCode names the record whose teamearnings sendTeamRefIncome
     * updates.
     */
    String getNumber, shareBodyText, shareSubText, useMyRefferCode,getTeamRefCode;
    TextView checkDateFire, checkDateAdmin;
    /**
     * compareB and compareC start at 1 and are bumped on first use, so the blocks they guard run
     * at most once per activity instance; getNewTask is the "tdt" extra, where 1 means the caller
     * reports a finished task.
     */
    int compareB = 1, compareC = 1,getNewTask;
    /**
     * The two task numbers start at 0, which openMyView treats as not yet loaded; setTaskWeb is
     * the value written to mytaskdate and setTeam the amount added to team earnings.
     */
    double setTaskWeb, getMyTaskNumber = 0, getAdminTaskNum = 0,conTE,setTeam;
    /**
     * Kept as fields so onStop can detach exactly the listener that fireMyTaskDate attached.
     */
    Firebase mRefInter;
    ValueEventListener taskDateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        Intent intent = getIntent();
        // A missing string extra gives null, and a missing "tdt" or "taskdon" gives 0, so no task
        // write happens in onStart.
        getNumber = intent.getStringExtra("key");
        getTeamRefCode = intent.getStringExtra("teamrefcode");
        getNewTask = intent.getIntExtra("tdt",0);
        setTaskWeb = intent.getDoubleExtra("taskdon",0);

    }


    public void openAdsClickLay(View view) {
        openMyView();
    }

    public void createTeamEarnLay(View view) {
        startMyCreateTeam();
    }

    public void openProfileLay(View view) {
        startMyProfile();
    }

    public void openDashboardLay(View view) {
        openMyDashboard();
    }

    public void openPaymentLay(View view) {
        openMyPayments();
    }

    public void openRulesLay(View view) {
        myRules();
    }

    /**
     * Passes the user's number under "key" and finishes this activity, so it is not left beneath
     * the dashboard; openMyPayments follows the same pattern.
     */
    private void openMyDashboard() {
        Intent i = new Intent(this, DashboardActivity.class);
        i.putExtra("key", getNumber);
        startActivity(i);
        finish();
    }

    private void openMyPayments() {
        Intent i = new Intent(this, PaymentActivity.class);
        i.putExtra("key", getNumber);
        startActivity(i);
        finish();
    }

    private void startMyProfile() {
        // Fills the profile dialog from three independent single-value reads; they complete
        // asynchronously in any order, each setting only its own TextView, usually after the
        // dialog is already on screen.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_profile, null);
        Button BtnAcceptProfile = view.findViewById(R.id.btn_AcceptProfile);
        Button BtnRejectProfile = view.findViewById(R.id.btn_RejectProfile);
        TextView txtsetMyNameProfile = view.findViewById(R.id.setMyNameProfile);
        TextView txtName = view.findViewById(R.id.setMyName);
        TextView txtEmail = view.findViewById(R.id.setMyEmail);
        TextView txtNumber = view.findViewById(R.id.setMyNumber);
        TextView txtSponsor = view.findViewById(R.id.mySponsor);
        // The legacy Firebase client needs an Android context before references are created, so
        // each method that builds references sets it first.
        Firebase.setAndroidContext(this);
        String checkName = "https://rewards-db.example/Users/" + getNumber + "/name";
        Firebase mReferenceName = new Firebase(checkName);
        mReferenceName.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String name = dataSnapshot.getValue(String.class);
                txtName.setText(name);
                txtsetMyNameProfile.setText(name);
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
        String checkEmail = "https://rewards-db.example/Users/" + getNumber + "/email";
        Firebase mReferenceEmail = new Firebase(checkEmail);
        mReferenceEmail.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String email = dataSnapshot.getValue(String.class);
                txtEmail.setText(email);
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
        String checkSponsor = "https://rewards-db.example/Users/" + getNumber + "/referral";
        Firebase mReferenceSponsor = new Firebase(checkSponsor);
        mReferenceSponsor.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String sponsor = dataSnapshot.getValue(String.class);
                txtSponsor.setText(sponsor);
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
        AlertDialog alertProfile = new AlertDialog.Builder(this).setView(view).create();
        alertProfile.show();
        BtnAcceptProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertProfile.dismiss();
            }
        });
        BtnRejectProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertProfile.dismiss();
            }
        });
        // The number needs no lookup because it came with the intent.
        txtNumber.setText(getNumber);
    }

    private void startMyCreateTeam() {
        // Builds the share message once from three fields; the clipboard copy and the share intent
        // both use the same subject + link + code concatenation, e.g. with number 123 the text
        // ends "Referral Code =  123  Use my Referral Code...".
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_createteam, null);
        Button BtnCopyShare = view.findViewById(R.id.btn_CopyandShare);
        Button BtnBackCreateTeam = view.findViewById(R.id.mBackMainMe);
        Button BtnBackCreateTeam1 = view.findViewById(R.id.btn_BackCreateTeam);
        TextView numMyRefferal = view.findViewById(R.id.numMyRefferal);
        numMyRefferal.setText(getNumber);
        shareSubText = "CashMobi - The Next Generation Money Earning App!     ";
        useMyRefferCode = "   Referral Code =  " + getNumber + "  Use my Referral Code and get 2$ Bonus!";
        shareBodyText = "https://play.google.com/store/apps/details?id=com.symelor.symelor&hl=en";
        BtnCopyShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before Honeycomb only the older android.text clipboard exists, which takes plain
                // text; newer versions take a ClipData, and both branches show the same toast
                // before the share chooser opens.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(shareSubText + shareBodyText + useMyRefferCode);
                    Toast.makeText(MainMenuActivity.this, "Referral Code Copied", Toast.LENGTH_SHORT).show();
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Message", shareSubText + shareBodyText + useMyRefferCode);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(MainMenuActivity.this, "Referral Code Copied", Toast.LENGTH_SHORT).show();
                }
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = shareSubText + shareBodyText + useMyRefferCode;
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share With"));
            }
        });
        AlertDialog alertCreateTeam = new AlertDialog.Builder(this).setView(view).create();
        alertCreateTeam.show();
        BtnBackCreateTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertCreateTeam.dismiss();
            }
        });
        BtnBackCreateTeam1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertCreateTeam.dismiss();
            }
        });
    }

    private void openMyView() {
        // Decides from the two loaded counts: admin 5 and user 3 opens TaskActivity, both 5 shows
        // the limit alert, and either still 0 (not loaded, or the page did not parse) asks the
        // user to try again; the doubles are compared exactly.
        if (getAdminTaskNum != 0 && getMyTaskNumber != 0) {
            if (getMyTaskNumber != getAdminTaskNum) {
                Intent i = new Intent(this, TaskActivity.class);
                i.putExtra("key", getNumber);
                startActivity(i);
                finish();
            } else {
                myTaskAlert();
            }
        } else {
            Toast.makeText(this, "Try Again", Toast.LENGTH_SHORT).show();

        }
    }

    private void fireMyTaskDate() {
        // Attaches a persistent listener, so getMyTaskNumber tracks every later change to
        // mytaskdate, including the write made by sendTaskLimit; a new reference and listener are
        // made on each onStart after onStop removed the previous ones.
        checkDateFire = findViewById(R.id.checkDateFire);
        Firebase.setAndroidContext(this);
        String checkNumber = "https://rewards-db.example/Users/" + getNumber + "/mytaskdate";
        mRefInter = new Firebase(checkNumber);
        taskDateListener = mRefInter.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // getValue returns null when the node does not exist, which is why a boxed Double
                // is read first.
                Double taskNumber = dataSnapshot.getValue(Double.class);
                // No task date yet: no task done, as the 1 that registration writes says
                getMyTaskNumber = taskNumber == null ? 1 : taskNumber.doubleValue();
                checkDateFire.setText(String.valueOf(getMyTaskNumber));
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });

    }

    // The admin task number is published as the title of a web page.
    private void getWebs() {
        // The fetch runs on a new thread because Android forbids network calls on the main thread;
        // the result is handed back with runOnUiThread since it updates a view and a field that
        // openMyView reads on the UI thread.
        checkDateAdmin = findViewById(R.id.checkDateBlog);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "https://www.site.example/2019/02/taskcount.html";
                final StringBuilder buildertask = new StringBuilder();
                try {
                    Document doc = Jsoup.connect(url).get();
                    String title = doc.title();
                    doc.select("a[href]");
                    // The trailing newline does not stop parsing, as Double.parseDouble trims
                    // surrounding whitespace, so a title "7" gives "7\n" and then 7.0.
                    buildertask.append(title).append("\n");
                } catch (IOException e) {
                    // On failure the buffer holds the error text instead, which cannot parse as a
                    // number.
                    buildertask.append("Error :").append(e.getMessage()).append("\n");
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // A title such as "12" gives 12.0; any non-numeric title takes the
                            // catch path and leaves the field and its label untouched.
                            getAdminTaskNum = Double.parseDouble(buildertask.toString());
                        } catch (NumberFormatException e) {
                            // Leaves the number at 0 so openMyView asks to try again
                            return;
                        }
                        checkDateAdmin.setText(String.valueOf(getAdminTaskNum));
                    }
                });

            }
        }).start();
    }

    private void myAlertExit() {
        // Confirms before leaving; Exit closes every activity in this task with finishAffinity and
        // then ends the process, while No only lets the dialog close itself.
        new AlertDialog.Builder(this).setIcon(R.drawable.ningal).setTitle("Exit!")
                .setMessage("Are you sure want to exit.").setPositiveButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainMenuActivity.this.finishAffinity();
                System.exit(0);
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    private void myTaskAlert() {
        // Only informs the user; the OK button just closes the dialog and nothing is written.
        new AlertDialog.Builder(this).setIcon(R.drawable.ningal).setTitle("Today Task Limit full!")
                .setMessage("Your today task limit is full please try after 24hrs.")
                .setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    public void openHowtoLay(View view) {
        startHowToWorkDialog();
    }

    private void startHowToWorkDialog() {
        // Shows a help page in a WebView inside a dialog, with JavaScript enabled; the progress
        // bar starts hidden, appears when a page starts loading and hides again when it finishes.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_howtowork, null);
        Button BtnAcceptHow = view.findViewById(R.id.btn_AcceptHow);
        WebView webTutoHow = view.findViewById(R.id.webTutoHow);
        final ProgressBar baprogreTuto = view.findViewById(R.id.progreTuto);
        baprogreTuto.setVisibility(View.INVISIBLE);
        webTutoHow.getSettings().setJavaScriptEnabled(true);
        webTutoHow.loadUrl("https://www.site.example/2019/02/work.html");
        webTutoHow.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                baprogreTuto.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                baprogreTuto.setVisibility(View.INVISIBLE);
            }
        });
        AlertDialog alertHowToWork = new AlertDialog.Builder(this).setView(view).create();
        alertHowToWork.show();
        BtnAcceptHow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertHowToWork.dismiss();
            }
        });
    }

    private void sendTaskLimit() {
        // Writes setTaskWeb to this user's mytaskdate node; the compareC guard makes the write
        // happen once per instance even if onStart runs again, and the listener from
        // fireMyTaskDate then picks up the new value.
        Firebase.setAndroidContext(this);
        if (compareC == 1) {
            compareC++;
            String referenceForMessage = "https://rewards-db.example/Users/" + getNumber;
            Firebase messageRef = new Firebase(referenceForMessage).child("mytaskdate");
            messageRef.setValue(setTaskWeb);
        }
    }



    public void rateuslay(View view) {
        // Tries the store app's market: link first; when no app handles it, startActivity throws
        // ActivityNotFoundException and the web store page opens instead.
        Uri uri = Uri.parse("market://details?id=" + this.getApplicationContext().getPackageName());
        Intent goToMarketActivity = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store screen off the back stack, while NEW_DOCUMENT with
        // MULTIPLE_TASK opens it as a separate task.
        goToMarketActivity.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(goToMarketActivity);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + this.getApplicationContext().getPackageName())));
        }
    }

    private void myRules() {
        // Same WebView-in-dialog pattern as the how-to dialog, loading the rules page; the
        // progress bar is looked up by the progreTuto id inside the rules layout.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_rules, null);
        Button BtnAcceptRules = view.findViewById(R.id.btn_AcceptRules);
        WebView webTutoRules = view.findViewById(R.id.webRules);
        final ProgressBar baprogreRul = view.findViewById(R.id.progreTuto);
        baprogreRul.setVisibility(View.INVISIBLE);
        webTutoRules.getSettings().setJavaScriptEnabled(true);
        webTutoRules.loadUrl("https://www.site.example/2019/02/rules.html");
        webTutoRules.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                baprogreRul.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                baprogreRul.setVisibility(View.INVISIBLE);
            }
        });
        AlertDialog alertRules = new AlertDialog.Builder(this).setView(view).create();
        alertRules.show();
        BtnAcceptRules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertRules.dismiss();
            }
        });
    }

    private void sendTeamRefIncome() {
        // Requires getTeamRefCode to be non-null, since isEmpty is called on it; an empty code
        // skips the update entirely.
        if (!getTeamRefCode.isEmpty()) {
            String referenceForMessage = "https://rewards-db.example/Users/"+getTeamRefCode+"/teamearnings";
            final Firebase sendClientRefer = new Firebase(referenceForMessage);
            sendClientRefer.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Expects teamearnings to hold a number; getValue returns null for a missing
                    // node.
                    double teamEarnings = dataSnapshot.getValue(Double.class).doubleValue();
                    // setValue below triggers this listener again with the new total, and the
                    // compareB guard stops a second addition, e.g. earnings 10 plus setTeam 2
                    // writes 12, and the next callback sees compareB at 2 and does nothing.
                    if (compareB == 1) {
                        compareB++;
                        conTE = (teamEarnings + setTeam);
                        sendClientRefer.setValue(conTE);
                    }
                }
                @Override
                public void onCancelled(FirebaseError firebaseError) {
                }
            });
        }
    }


    private void sendWhatsappMess() {
        // Sends only if the number is all digits; the country prefix is added in the URI, not
        // stored in the number.
        String conNumbW = "5550100123";
        if (conNumbW.matches("\\d+")) {
            try {
                Uri uri = Uri.parse("whatsapp://send?phone=" + "+91" + conNumbW);
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(this, "WhatsApp not installed.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void contaconwhat(View view) {
        sendWhatsappMess();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Order matters here: the web fetch starts, then the live listener is attached, and only
        // then is a finished task written, so the listener sees the new mytaskdate value.
        getWebs();
        fireMyTaskDate();
        // Checking compareC here, as well as inside sendTaskLimit, also keeps the success toast
        // from repeating when the activity restarts.
        if (getNewTask == 1 && compareC == 1){
            sendTaskLimit();
             Toast.makeText(this, "Task Done Successfuly!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops updates while the activity is not visible; this relies on onStart having set both
        // fields through fireMyTaskDate.
        mRefInter.removeEventListener(taskDateListener);
    }

    @Override
    public void onBackPressed() {
        myAlertExit();
    }
}
