/*
 * Shows a user's earnings balance and redeem state from a Firebase database and lets them file a
 * redeem request through one of four payment methods. The phone number passed in the intent extra
 * "key" selects both the Users/<number> and Redeem/<number> nodes. onStart attaches value
 * listeners that keep the earnings total and, once the Redeem node exists, its status fields in
 * step with the screen and with shared fields; onStop detaches every listener kept in
 * fireListeners. The redeem dialog reads the shared total and previous-withdrawal text and writes
 * a request under Redeem/<number>, and that write is what makes the status listeners start.
 * Leaving through the back key or the menu button reopens the main menu with the same number.
 */
package com.symelor.symelor;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Single screen whose fields are shared between Firebase callbacks and dialog click handlers, all
 * of which run on the main thread.
 */
public class PaymentActivity extends AppCompatActivity {
    //class var
    String selectedPaymentMethod;
    /**
     * selfIncome and teamIncome hold the latest values from the two earnings listeners, and myte
     * is their sum, which is the amount shown and submitted. All three start at 0.0 until the
     * first callback arrives.
     */
    double selfIncome,teamIncome,myte;
    /**
     * Formatter rebuilt with pattern "0.00" before each use, so 15.5 is shown as "15.50".
     */
    DecimalFormat form;
    /**
     * Only spreviouswithlist gets the initial "" here; the other Strings in this declaration start
     * as null. The empty start value is what lets the withdrawal dialog show its no-records text
     * and lets the redeem handler write placeholder fields before any withdrawal list has been
     * read.
     */
    String getNumberPay,sAllPreviousWithdrawalList,sAllRedeem,sRedemStatus,sTotalWithdrawal,spreviouswithlist = "";
    /**
     * Raw text of the four payment-method inputs, captured on each apply click.
     */
    String sendPaytm,sendPaypal,sendPhonepay,sendGoogleTez;
    //each payment method is submitted at most once
    int compareA = 1, compareB = 1, compareC = 1, compareD = 1;

    //listeners added while the screen shows, removed when it stops
    Map<Firebase, ValueEventListener> fireListeners = new HashMap<>();

    //widgets
    TextView txtCurrTotalpay,alltotalRedeem,payRedeemStatus,allPayWithdrawalEarn;

    /**
     * Only reads the number and binds the screen's text views; all Firebase work waits for
     * onStart, so listeners are added each time the screen becomes visible.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        //get number from intent
        getNumberPay = getIntent().getStringExtra("key");
        //init views
        txtCurrTotalpay = (TextView) findViewById(R.id.txtTotalAmountPay);
        // These three views are filled only by the listeners in setPaymentStatFire, so they stay
        // at their layout text until a Redeem record exists.
        alltotalRedeem = (TextView) findViewById(R.id.alltotalRedeem);
        payRedeemStatus = (TextView) findViewById(R.id.payRedeemStatus);
        allPayWithdrawalEarn = (TextView) findViewById(R.id.allPayWithdrawalEarn);
    }



    /**
     * Builds a one-off dialog that shows the cached previous-withdrawal text held in
     * spreviouswithlist. That text is refreshed only by the previouswithdrawallist listener, so it
     * stays "" until the Redeem node exists and that child has been read.
     */
    private void dialogMyWithdrawal(){
        //inflating dialog xml component
        View maView = LayoutInflater.from(this).inflate(R.layout.dialog_withdrawal,null);
        //init textviews
        TextView txtPreviousMyWithdrawalList = (TextView) maView.findViewById(R.id.txtPreviousMyWithdrawalList);
        TextView txtNoRecords = (TextView) maView.findViewById(R.id.txtnoRecords);
        Button withBackButton = (Button) maView.findViewById(R.id.withBack);
        Button imgWithBackButton = (Button) maView.findViewById(R.id.imgwithBack);
        // The no-records label starts hidden and becomes visible only when there is no cached
        // text. Both are set before the dialog is shown, so it opens in its final state.
        txtNoRecords.setVisibility(View.INVISIBLE);
        if(spreviouswithlist.isEmpty()){
            txtNoRecords.setVisibility(View.VISIBLE);
        }
        txtPreviousMyWithdrawalList.setText(spreviouswithlist);
        //alert dialog
        AlertDialog.Builder messageAlert = new AlertDialog.Builder(PaymentActivity.this).setView(maView);
        // Both close buttons only dismiss this dialog instance, which is why it is held in a final
        // local that the click listeners capture.
        final AlertDialog alertWithdrawal = messageAlert.create();
        alertWithdrawal.show();
        //button listener
        withBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertWithdrawal.dismiss();
            }
        });
        //button listener
        imgWithBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertWithdrawal.dismiss();
            }
        });
    }


    /**
     * Builds the redeem dialog: a spinner chooses which payment input and icon are visible, the
     * current total myte is displayed, and the apply button writes a redeem request to
     * Redeem/<number>. Each call inflates a fresh view, so input text is not kept between
     * openings, but the compare flags are fields and survive across dialogs.
     */
    private void dialogMyRedeem(){
        //inflating dialog xml component
        View maView = LayoutInflater.from(this).inflate(R.layout.dialog_redeem,null);
        //spinners
        Spinner paymentSpinner = (Spinner) maView.findViewById(R.id.paymentSpinner);
        // Spinner entries come from the string array resource mypaymentpicker, and the branches
        // below react only to entries whose text is exactly Paytm, Paypal, Phonepay or Google Tez.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.mypaymentpicker));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paymentSpinner.setAdapter(adapter);
        final TextView myTxtConfirmPaymentMethod = (TextView) maView.findViewById(R.id.txtConfirmPaymentMethod);
        final TextView amountRedeemView = (TextView) maView.findViewById(R.id.amountRedeem);

        Button applyRedeemButton = (Button) maView.findViewById(R.id.applyRedeem);
        Button disableRedeemButton = (Button) maView.findViewById(R.id.disableRedeem);
        Button backRedeemButton = (Button) maView.findViewById(R.id.backRedeem);
        Button imgBackRedeemButton = (Button) maView.findViewById(R.id.imgbackRedeem);

        final EditText myEtPaytm = (EditText) maView.findViewById(R.id.etPaytm);
        final EditText myEtPhonepay = (EditText) maView.findViewById(R.id.etPhonepay);
        final EditText myEtPaypal = (EditText) maView.findViewById(R.id.etPaypal);
        final EditText myEtGoogleTez = (EditText) maView.findViewById(R.id.etGoogleTez);

        final ImageView myimgPaytm = (ImageView) maView.findViewById(R.id.imgPaytm);
        final ImageView myimgPhonepay = (ImageView) maView.findViewById(R.id.imgPhonepay);
        final ImageView myimgPaypal = (ImageView) maView.findViewById(R.id.imgPaypal);
        final ImageView myimgGoogleTez = (ImageView) maView.findViewById(R.id.imgTez);
        final TextView myTxtRedeemStatus = (TextView) maView.findViewById(R.id.txtredeemStatus);
        final TextView myTxtTotalWithdrawal = (TextView) maView.findViewById(R.id.txtTotalWithdrawal);
        final TextView myTxtAllRedeem = (TextView) maView.findViewById(R.id.txtRedeemAlltime);
        final TextView myTxtAllPreviousWithdrawalList = (TextView) maView.findViewById(R.id.txtAllPreviousWithdrawalList);


        // Every input and icon starts hidden, and the spinner's first selection callback then
        // shows the pair for the chosen entry.
        myEtPaytm.setVisibility(View.INVISIBLE);
        myEtPhonepay.setVisibility(View.INVISIBLE);
        myEtPaypal.setVisibility(View.INVISIBLE);
        myEtGoogleTez.setVisibility(View.INVISIBLE);
        myimgPaytm.setVisibility(View.INVISIBLE);
        myimgPhonepay.setVisibility(View.INVISIBLE);
        myimgPaypal.setVisibility(View.INVISIBLE);
        myimgGoogleTez.setVisibility(View.INVISIBLE);
        //spinner event listener class
        paymentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stored in a field as well as shown in the confirm label, so the latest choice
                // outlives this callback.
                selectedPaymentMethod = parent.getItemAtPosition(position).toString();
                Toast.makeText(parent.getContext(),selectedPaymentMethod,Toast.LENGTH_SHORT).show();
                myTxtConfirmPaymentMethod.setText(selectedPaymentMethod);
                // String.matches compares against the whole string as a pattern; these four names
                // contain no pattern metacharacters, so each test is a plain whole-string
                // equality. Any other entry leaves the visibility from the previous choice
                // unchanged.
                if(selectedPaymentMethod.matches("Paytm")){
                    myEtPaytm.setVisibility(View.VISIBLE);
                    myEtPhonepay.setVisibility(View.INVISIBLE);
                    myEtPaypal.setVisibility(View.INVISIBLE);
                    myEtGoogleTez.setVisibility(View.INVISIBLE);
                    myimgPaytm.setVisibility(View.VISIBLE);
                    myimgPhonepay.setVisibility(View.INVISIBLE);
                    myimgPaypal.setVisibility(View.INVISIBLE);
                    myimgGoogleTez.setVisibility(View.INVISIBLE);
                }

                if(selectedPaymentMethod.matches("Paypal")){
                    myEtPaytm.setVisibility(View.INVISIBLE);
                    myEtPhonepay.setVisibility(View.INVISIBLE);
                    myEtPaypal.setVisibility(View.VISIBLE);
                    myEtGoogleTez.setVisibility(View.INVISIBLE);
                    myimgPaypal.setVisibility(View.VISIBLE);
                    myimgPaytm.setVisibility(View.INVISIBLE);
                    myimgPhonepay.setVisibility(View.INVISIBLE);
                    myimgGoogleTez.setVisibility(View.INVISIBLE);
                }
                if(selectedPaymentMethod.matches("Phonepay")){
                    myEtPaytm.setVisibility(View.INVISIBLE);
                    myEtPhonepay.setVisibility(View.VISIBLE);
                    myEtPaypal.setVisibility(View.INVISIBLE);
                    myEtGoogleTez.setVisibility(View.INVISIBLE);
                    myimgPhonepay.setVisibility(View.VISIBLE);
                    myimgPaytm.setVisibility(View.INVISIBLE);
                    myimgPaypal.setVisibility(View.INVISIBLE);
                    myimgGoogleTez.setVisibility(View.INVISIBLE);
                }
                if(selectedPaymentMethod.matches("Google Tez")){
                    myEtPaytm.setVisibility(View.INVISIBLE);
                    myEtPhonepay.setVisibility(View.INVISIBLE);
                    myEtPaypal.setVisibility(View.INVISIBLE);
                    myEtGoogleTez.setVisibility(View.VISIBLE);
                    myimgGoogleTez.setVisibility(View.VISIBLE);
                    myimgPaytm.setVisibility(View.INVISIBLE);
                    myimgPhonepay.setVisibility(View.INVISIBLE);
                    myimgPaypal.setVisibility(View.INVISIBLE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //amount set
        form = new DecimalFormat("0.00");
        // Shows the total as it was when the dialog opened; later balance updates change only the
        // main screen's label, not this one.
        amountRedeemView.setText(form.format(myte));
        // The disable button is hidden only when the total is at least 10; a total of 9.99 leaves
        // it visible.
        if(myte >= 10){
            disableRedeemButton.setVisibility(View.INVISIBLE);
        }
        //button listener
        applyRedeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each click re-reads all four inputs, including hidden ones, because the checks
                // below do not depend on the spinner choice.
                sendPaytm = myEtPaytm.getText().toString();
                sendPaypal = myEtPaypal.getText().toString();
                sendPhonepay = myEtPhonepay.getText().toString();
                sendGoogleTez = myEtGoogleTez.getText().toString();
                sAllPreviousWithdrawalList = myTxtAllPreviousWithdrawalList.getText().toString();
                sAllRedeem = myTxtAllRedeem.getText().toString();
                sRedemStatus = myTxtRedeemStatus.getText().toString();
                sTotalWithdrawal = myTxtTotalWithdrawal.getText().toString();

                    // The four checks are separate ifs, not a chain, so one click shows one toast
                    // per method. With only Paytm filled in, that is one "Done" and three "Please
                    // Enter" toasts.
                    if(sendPaytm.isEmpty()){
                        Toast.makeText(PaymentActivity.this,"Please Enter Paytm Number",Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(PaymentActivity.this,"Done",Toast.LENGTH_SHORT).show();
                        //firebase
                        Firebase.setAndroidContext(PaymentActivity.this);
                        // The counter moves from 1 to 2 on the first write and is never reset in
                        // this class, so a later click with Paytm filled still shows "Done" but
                        // writes nothing.
                        if(compareA == 1){
                            compareA++;
                            // Writes go to the same Redeem/<number> node that
                            // checkMyRedeemStatsFire watches, so the first write creates it and
                            // starts the status listeners.
                            Firebase mRedeemRef = new Firebase("https://rewards-db.example/Redeem/" + getNumberPay);
                            mRedeemRef.child("paytm").setValue(sendPaytm);
                            mRedeemRef.child("redeemamount").setValue(myte);
                            mRedeemRef.child("redeemstatus").setValue("none");
                            // Placeholder "none" values are written only while no
                            // previous-withdrawal text has been read, so an existing history is
                            // not overwritten by a new request.
                            if (spreviouswithlist.isEmpty()) {
                                mRedeemRef.child("previouswithdrawallist").setValue("none");
                                mRedeemRef.child("allredeem").setValue("none");
                                mRedeemRef.child("totalwithdrawal").setValue("none");
                            }
                        }
                    }

                    // Same write sequence as the Paytm branch, but stores the Paypal input under
                    // the child "paypal" and is gated by its own counter compareB.
                    if(sendPaypal.isEmpty()){
                        Toast.makeText(PaymentActivity.this,"Please Enter Paypal Email",Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(PaymentActivity.this,"Done",Toast.LENGTH_SHORT).show();
                        //firebase
                        Firebase.setAndroidContext(PaymentActivity.this);
                        // The redeem amount and status are written again by every method that
                        // submits, so the last branch to run in a click sets the values that
                        // remain.
                        if(compareB == 1){
                            compareB++;
                            Firebase mRedeemRef = new Firebase("https://rewards-db.example/Redeem/" + getNumberPay);
                            mRedeemRef.child("paypal").setValue(sendPaypal);
                            mRedeemRef.child("redeemamount").setValue(myte);
                            mRedeemRef.child("redeemstatus").setValue("none");
                            if (spreviouswithlist.isEmpty()) {
                                mRedeemRef.child("previouswithdrawallist").setValue("none");
                                mRedeemRef.child("allredeem").setValue("none");
                                mRedeemRef.child("totalwithdrawal").setValue("none");
                            }
                        }
                    }

                    // Same sequence for the Phonepay input, written to the child "phonepay" and
                    // gated by compareC.
                    if(sendPhonepay.isEmpty()){
                        Toast.makeText(PaymentActivity.this,"Please Enter Phonepay Number",Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(PaymentActivity.this,"Done",Toast.LENGTH_SHORT).show();
                        //firebase
                        Firebase.setAndroidContext(PaymentActivity.this);
                        if(compareC == 1){
                            compareC++;
                            Firebase mRedeemRef = new Firebase("https://rewards-db.example/Redeem/" + getNumberPay);
                            mRedeemRef.child("phonepay").setValue(sendPhonepay);
                            mRedeemRef.child("redeemamount").setValue(myte);
                            mRedeemRef.child("redeemstatus").setValue("none");
                            if (spreviouswithlist.isEmpty()) {
                                mRedeemRef.child("previouswithdrawallist").setValue("none");
                                mRedeemRef.child("allredeem").setValue("none");
                                mRedeemRef.child("totalwithdrawal").setValue("none");
                            }
                        }
                    }

                    // Same sequence for the Tez input, written to the child "tez" and gated by
                    // compareD.
                    if(sendGoogleTez.isEmpty()){
                        Toast.makeText(PaymentActivity.this,"Please Enter Tez Number",Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(PaymentActivity.this,"Done",Toast.LENGTH_SHORT).show();
                        //firebase
                        Firebase.setAndroidContext(PaymentActivity.this);
                        if(compareD == 1){
                            compareD++;
                            Firebase mRedeemRef = new Firebase("https://rewards-db.example/Redeem/" + getNumberPay);
                            mRedeemRef.child("tez").setValue(sendGoogleTez);
                            mRedeemRef.child("redeemamount").setValue(myte);
                            mRedeemRef.child("redeemstatus").setValue("none");
                            if (spreviouswithlist.isEmpty()) {
                                mRedeemRef.child("previouswithdrawallist").setValue("none");
                                mRedeemRef.child("allredeem").setValue("none");
                                mRedeemRef.child("totalwithdrawal").setValue("none");
                            }
                        }
                    }
            }
        });
        //alert dialog
        AlertDialog.Builder messageAlert = new AlertDialog.Builder(PaymentActivity.this).setView(maView);
        // The dialog is created after the apply listener is set, and the back buttons capture this
        // instance, so they must be wired after this line.
        final AlertDialog alertRedeem = messageAlert.create();
        alertRedeem.show();
        //button listener
        backRedeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertRedeem.dismiss();
            }
        });
        //button listener
        imgBackRedeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertRedeem.dismiss();
            }
        });
    }


    //button action for start my withdrawal
    public void startMyWithdrawal(View view) {
        // Public with a single View parameter, the signature a layout onClick attribute needs.
        dialogMyWithdrawal();
    }


    //button action for start my redeem
    public void startMyRedeem(View view) {
        // Public with a single View parameter, like startMyWithdrawal; opens a new redeem dialog
        // on each press.
        dialogMyRedeem();
    }




    /**
     * Adds one listener for self earnings and one for team earnings under Users/<number>. Each
     * listener is stored in fireListeners under its reference so that onStop can remove it.
     */
    private void setMyFireCurrentBalance() {
       //firebase ref
        Firebase.setAndroidContext(this);
        Firebase mRootRef = new Firebase("https://rewards-db.example/Users/"+getNumberPay+"/selfearnings");
        // addValueEventListener returns the listener it was given, so the map entry pairs each
        // reference with the exact object to remove later.
        fireListeners.put(mRootRef, mRootRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each callback updates only its own half and then recomputes the total, so values
                // can arrive in either order.
                selfIncome = dataSnapshot.getValue(Double.class);
                calTotalAmount();
            }
            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        }));
        //firebase ref
        mRootRef = new Firebase("https://rewards-db.example/Users/"+getNumberPay+"/teamearnings");
        // The same local variable is reused for the second reference; the first pair is already in
        // the map, so reassigning it loses nothing.
        fireListeners.put(mRootRef, mRootRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                teamIncome = dataSnapshot.getValue(Double.class);
                calTotalAmount();
            }
            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        }));
    }


    /**
     * Sums the two latest incomes and formats the result. If selfearnings 12.5 arrives first, the
     * label shows 12.50 with team income still at 0.0; once teamearnings 3 arrives, it shows
     * 15.50.
     */
    private void calTotalAmount() {
        myte = selfIncome + teamIncome;
        form = new DecimalFormat("0.00");
        txtCurrTotalpay.setText(form.format(myte));
    }


    /**
     * Waits for Redeem/<number> to exist. On the first snapshot that has data, it stops listening
     * and hands off to setPaymentStatFire, so the four child listeners are added once per start
     * rather than once for every change to the node.
     */
    private void checkMyRedeemStatsFire() {
        Firebase.setAndroidContext(this);
        Firebase numberRef = new Firebase("https://rewards-db.example/Redeem/" + getNumberPay);
        // The numberRef local is captured by the inner listener, so it must stay effectively final
        // and is not reassigned here.
        fireListeners.put(numberRef, numberRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                   // The listener is removed before the child listeners are attached, so a write
                   // made inside the handoff cannot trigger it again.
                   numberRef.removeEventListener(this);
                   setPaymentStatFire();
                }
            }
            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        }));
    }

    /**
     * Attaches four listeners under Redeem/<number>: three copy text into the screen's labels and
     * one caches the previous-withdrawal text for both dialogs. Like the others, all four go into
     * fireListeners so that onStop removes them.
     */
    private void setPaymentStatFire() {
        Firebase.setAndroidContext(this);
        Firebase mRedeemRef = new Firebase("https://rewards-db.example/Redeem/"+getNumberPay+"/allredeem");
        // The label text follows each change to allredeem while the screen is visible.
        fireListeners.put(mRedeemRef, mRedeemRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String sdata = dataSnapshot.getValue(String.class);
                alltotalRedeem.setText(sdata);
            }
            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        }));

        mRedeemRef = new Firebase("https://rewards-db.example/Redeem/"+getNumberPay+"/redeemstatus");
        // The redeem status label follows this child, which the redeem dialog resets to "none" on
        // each new request.
        fireListeners.put(mRedeemRef, mRedeemRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String sdata = dataSnapshot.getValue(String.class);
                payRedeemStatus.setText(sdata);
            }
            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        }));

        mRedeemRef = new Firebase("https://rewards-db.example/Redeem/"+getNumberPay+"/totalwithdrawal");
        // The total-withdrawal label follows this child, which receives a "none" placeholder when
        // no withdrawal history has been cached.
        fireListeners.put(mRedeemRef, mRedeemRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String sdata = dataSnapshot.getValue(String.class);
                allPayWithdrawalEarn.setText(sdata);
            }
            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        }));

        //previous withdrawal list
        mRedeemRef = new Firebase("https://rewards-db.example/Redeem/"+getNumberPay+"/previouswithdrawallist");
        fireListeners.put(mRedeemRef, mRedeemRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Only this listener updates the shared withdrawal text. The withdrawal dialog
                // displays it, and the redeem handler tests it to decide whether to write
                // placeholders.
                spreviouswithlist = dataSnapshot.getValue(String.class);
            }
            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        }));


    }


    /**
     * Shows a fixed information dialog. Both buttons have empty handlers, and AlertDialog buttons
     * dismiss the dialog by default, so pressing OK just closes it.
     */
    private void myinfoAlert(){
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.painfo)
                .setTitle("Information")
                .setMessage("Your Payment Will Be Send in 24hrs On Your Selected Payment Method and also we will send sms on your registered Mobile Number After Sending Payments.Note:- Currency Rates 1USD = 65INR")

                .setPositiveButton("", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }


    public void startMyInfo(View view) {
        // Entry point for a layout button click; it only shows the info dialog.
        myinfoAlert();
    }


    public void backMainMenu(View view) {
        //intent
        Intent mainIntent = new Intent(this,MainMenuActivity.class);
        // The number is passed back under the same "key" extra this activity reads in onCreate, so
        // the main menu gets the same user.
        mainIntent.putExtra("key", getNumberPay);
        startActivity(mainIntent);
        // Finishing removes this screen from the back stack, so returning from the menu does not
        // land here again.
        finish();

    }


    /**
     * The back key follows the same path as backMainMenu instead of the default back behavior.
     */
    @Override
    public void onBackPressed() {
        //intent
        Intent mainIntent = new Intent(this,MainMenuActivity.class);
        mainIntent.putExtra("key", getNumberPay);
        startActivity(mainIntent);
        finish();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both registration methods run on each start, and their pairs are cleared in onStop, so a
        // stop and restart re-adds one set of listeners rather than piling them up.
        setMyFireCurrentBalance();
        checkMyRedeemStatsFire();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Each stored pair is removed with the same reference it was added on; this includes the
        // redeem-existence watcher, which may already have removed itself.
        for (Map.Entry<Firebase, ValueEventListener> listener : fireListeners.entrySet()) {
            listener.getKey().removeEventListener(listener.getValue());
        }
        // Clearing the map after removal means the next onStart begins empty and never removes
        // listeners a second time.
        fireListeners.clear();
    }

}
