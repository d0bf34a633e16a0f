/*
 * Shows a user's earnings dashboard, keyed by the phone number passed in the "key" extra. onStart
 * attaches three live database listeners (self earnings, team earnings and team size) and starts
 * two background page fetches whose titles fill the rate labels. The two earnings listeners share
 * fields that calTotalEarnings adds into the total, so the total is refreshed whenever either part
 * changes. onStop detaches the same three listeners, and both back paths return to the main menu
 * with the key.
 */
package com.symelor.symelor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.io.IOException;
import java.text.DecimalFormat;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Listener fields are kept so that onStop can remove exactly the listeners that onStart
 * registered.
 */
public class DashboardActivity extends AppCompatActivity {

    //Firebase
    Firebase fireSelf, fireTeam, fireTotalTeam;
    ValueEventListener selfListener, teamListener, totalTeamListener;

    /**
     * Phone number identifying the user's node under Users; it is read from the launching intent
     * and handed back when leaving.
     */
    String getNumberDash;

    //TextView Varaibles
    TextView myTotalEarnings,myTotalEarningsDash,mySelfEarnings,myTeamEarnings,myTotalNoTeam,myCpc,teamCpc;

    //Get Data
    double getTeamEarnings, getSelfEarnings;
    /**
     * These defaults of 0 stand in until the first snapshot arrives, so a total computed before
     * both parts load equals just the part already received.
     */
    int getTotalNoTeam;
    double myte;
    DecimalFormat form;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
    }
    @Override
    protected void onStart() {
        super.onStart();
        // All setup sits in onStart, not onCreate, because onStop removes the listeners; each
        // return to the screen therefore re-reads the key and re-registers fresh listeners instead
        // of stacking duplicates.
        getNumberDash = getIntent().getStringExtra("key");
        myTotalEarnings = (TextView) findViewById(R.id.myTotalEarnings);
        myTotalEarningsDash = (TextView) findViewById(R.id.myTotalEarningsDash);
        mySelfEarnings = (TextView) findViewById(R.id.mySelfEarnings);
        myTeamEarnings = (TextView) findViewById(R.id.myTeamEarnings);
        myTotalNoTeam = (TextView) findViewById(R.id.myTotalNoTeam);
        Firebase.setAndroidContext(this);
        fireSelf = new Firebase("https://rewards-db.example/Users/"+getNumberDash+"/selfearnings");
        // addValueEventListener fires once with the current value and again on every change, so
        // the label tracks the database live.
        selfListener = fireSelf.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                getSelfEarnings = dataSnapshot.getValue(Double.class);
                // "0.00" always shows two decimals, for example 3 becomes "3.00" and 2.456 becomes
                // "2.46".
                form = new DecimalFormat("0.00");
                mySelfEarnings.setText(form.format(getSelfEarnings));
                // Recomputing here and in the team listener keeps the total correct whichever
                // value arrives or changes first.
                calTotalEarnings();
            }
            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
        fireTeam = new Firebase("https://rewards-db.example/Users/"+getNumberDash+"/teamearnings");
        teamListener = fireTeam.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                getTeamEarnings = dataSnapshot.getValue(Double.class);
                form = new DecimalFormat("0.00");
                myTeamEarnings.setText(form.format(getTeamEarnings));
                calTotalEarnings();
            }
            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
        fireTotalTeam = new Firebase("https://rewards-db.example/Users/"+getNumberDash+"/totalteam");
        totalTeamListener = fireTotalTeam.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Team size is read as an integer and shown without formatting.
                getTotalNoTeam = dataSnapshot.getValue(Integer.class);
                myTotalNoTeam.setText(String.valueOf(getTotalNoTeam));
            }
            @Override
            public void onCancelled(FirebaseError firebaseError) { }
        });
        // Both page fetches run in parallel on their own threads; neither waits for the database
        // listeners.
        getWebsite();
        getWebsiteA();
    }

    @Override
    protected void onStop() {
        super.onStop();
        fireSelf.removeEventListener(selfListener);
        fireTeam.removeEventListener(teamListener);
        fireTotalTeam.removeEventListener(totalTeamListener);
    }


    /**
     * Sums the latest self and team values and writes the same text to both total labels; for
     * example 12.5 and 3.25 give "15.75".
     */
    private void calTotalEarnings() {
        myte = getSelfEarnings+getTeamEarnings;
        form = new DecimalFormat("0.00");
        myTotalEarnings.setText(form.format(myte));
        myTotalEarningsDash.setText(form.format(myte));
    }

    /**
     * Network access happens on a new thread because it cannot run on the main thread; only the
     * page title, or an error text, is shown.
     */
    private void getWebsite(){
        myCpc = (TextView) findViewById(R.id.myCpc);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final StringBuilder builder = new StringBuilder();

                try {
                    Document doc = Jsoup.connect("https://rates.example/2019/02/my.html").get();
                    String title = doc.title();
                    doc.select("a[href]");
                    builder.append(title).append("\n");
                } catch (IOException e) {
                    // On failure the label shows "Error :" followed by the exception message
                    // instead of a title.
                    builder.append("Error :").append(e.getMessage()).append("\n");
                }

                // The label update is posted back to the UI thread, since views may only be
                // touched there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        myCpc.setText(builder.toString());
                    }
                });
            }
        }).start();
    }

    /**
     * Same flow as getWebsite, but for the team page and the teamCpc label.
     */
    private void getWebsiteA(){
        teamCpc = (TextView) findViewById(R.id.teamCpc);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final StringBuilder builder = new StringBuilder();

                try {
                    Document doc = Jsoup.connect("https://rates.example/2019/02/team.html").get();
                    String title = doc.title();
                    doc.select("a[href]");
                    builder.append(title).append("\n");


                } catch (IOException e) {
                    builder.append("Error :").append(e.getMessage()).append("\n");
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        teamCpc.setText(builder.toString());
                    }
                });
            }
        }).start();
    }




    //Back Button
    public void openBackMainDash(View view) {
        // Passing the key on lets the main menu keep identifying the user, and finish drops this
        // screen from the back stack.
        Intent bt = new Intent(DashboardActivity.this,MainMenuActivity.class);
        bt.putExtra("key",getNumberDash);
        startActivity(bt);
        this.finish();
    }
    @Override
    public void onBackPressed() {
        Intent bs = new Intent(DashboardActivity.this,MainMenuActivity.class);
        bs.putExtra("key",getNumberDash);
        startActivity(bs);
        this.finish();
    }
}
