/*
 * Registers a new user in a Firebase database and credits the user who referred them. A register
 * click reads the device's ANDROID_ID, validates the form and compares the two passwords. It then
 * reads DeviceUid/<id>, and only if that entry is absent does checkReferralValidity load Users
 * once. There it rejects a number that is already present and requires the referral code to be an
 * existing Users key. On success it writes the new user's fields and a device marker, runs two
 * transactions that raise the referrer's totalteam and teamearnings, and opens LoginActivity.
 */
package com.symelor.symelor;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.MutableData;
import com.firebase.client.Transaction;
import com.firebase.client.ValueEventListener;

public class RegisterActivity extends AppCompatActivity {

    /**
     * Holds the per-field rules registered in onCreate; one validate() call in sendNewRegistration
     * checks them all and marks each failing field with its error string.
     */
    private AwesomeValidation awesomeValidation;

    private EditText eEmail, ePassword, eConfirmPassword, eName, eNumber, eReferral;
    private Button btnRegister, backtoLogin;
    /**
     * Copies of the form taken at the start of sendNewRegistration; the Firebase callbacks build
     * their paths and written values from these copies, not from the EditTexts.
     */
    private String email, password, confirmPassword, name,
            number, referral;
    //Firebase
    private Firebase sendData, sendMyRegistration, checkReferral, checkAlreadyRegistered;
    private ProgressBar progressRegister;

    TextView txtDateAndTimeOfJoining, txtUserIMEI;
    /**
     * Set to Settings.Secure.ANDROID_ID on each register click; it names the DeviceUid entry used
     * by both the duplicate-device check and the final "pass" write.
     */
    String imei = "";


    private Firebase sendClient, sendEarnings;
    /**
     * Last value computed inside the referrer's totalteam transaction.
     */
    int conTT;
    /**
     * Last value computed inside the referrer's teamearnings transaction.
     */
    double conTE;

    /**
     * Added to the referrer on each successful registration: one team member, and 0.15 team
     * earnings, so a teamearnings of 0.0 becomes 0.15.
     */
    int addTT = 1;
    double addTE = 0.15;

    /**
     * Starting values written for a new user: selfearnings 2.00, teamearnings 0.00 and totalteam
     * 0.
     */
    double selfearningsmy = 2.00;
    double teamearningsmy = 0.00;
    int totalteammy = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // The legacy Firebase client needs the Android context before any Firebase reference is
        // built.
        Firebase.setAndroidContext(this);

        awesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);



        btnRegister = (Button) findViewById(R.id.btnRegister);
        backtoLogin = (Button) findViewById(R.id.backtoLogin);

        txtDateAndTimeOfJoining = (TextView) findViewById(R.id.txtDateAndTimeOfJoining);
        txtUserIMEI = (TextView) findViewById(R.id.txtUserIMEI);

        eName = (EditText) findViewById(R.id.eName);
        eEmail = (EditText) findViewById(R.id.eEmail);
        ePassword = (EditText) findViewById(R.id.ePassword);
        eConfirmPassword = (EditText) findViewById(R.id.eConfirmPassword);
        eNumber = (EditText) findViewById(R.id.eNumber);
        eReferral = (EditText) findViewById(R.id.eReferral);

        progressRegister = (ProgressBar) findViewById(R.id.progressRegister);

        // Kept hidden until a submit passes validation.
        progressRegister.setVisibility(View.INVISIBLE);

        //Initialize validate

        awesomeValidation.addValidation(this, R.id.eName, "^[a-zA-Z\\s]*$",R.string.nameerror);
        // Together with the name rule, which accepts only ASCII letters and whitespace (the * also
        // lets an empty name through), these rules run in one validate(). Password, confirmation,
        // number and referral are all matched against Patterns.PHONE, so each must look like a
        // phone number to pass.
        awesomeValidation.addValidation(this, R.id.eEmail, android.util.Patterns.EMAIL_ADDRESS, R.string.emailerror);
        awesomeValidation.addValidation(this, R.id.ePassword, Patterns.PHONE, R.string.passworderror);
        awesomeValidation.addValidation(this, R.id.eConfirmPassword, Patterns.PHONE,R.string.passworderror);
        awesomeValidation.addValidation(this, R.id.eNumber, Patterns.PHONE,R.string.numbererror);
        awesomeValidation.addValidation(this, R.id.eReferral,Patterns.PHONE,R.string.referralerror);

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The device id is read before sendNewRegistration because the DeviceUid lookup
                // path is built from imei.
                getUserUniqueIdentityIMEI();

                if (v == btnRegister){

                        sendNewRegistration();
                }
            }
        });


        backtoLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent lgn = new Intent(RegisterActivity.this, LoginActivity.class);
                startActivity(lgn);
            }
        });



    }

    /**
     * Snapshots the form, then stops at the first failing step: validation, password equality,
     * then an existing DeviceUid entry. Each of these stops hides the progress bar, and only an
     * absent entry moves on to checkReferralValidity.
     */
    private void sendNewRegistration(){

        email = eEmail.getText().toString();
        password = ePassword.getText().toString();
        confirmPassword = eConfirmPassword.getText().toString();
        name = eName.getText().toString();
        number = eNumber.getText().toString();
        referral = eReferral.getText().toString();



        if (awesomeValidation.validate()){

            progressRegister.setVisibility(View.VISIBLE);

            if (confirmPassword.equals(password)){

                // Keyed by device id, so a second registration from the same device finds the
                // "pass" child that checkReferralValidity wrote and ends here.
                checkAlreadyRegistered = new Firebase("https://rewards-db.example/DeviceUid/" + imei);

                checkAlreadyRegistered.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()){

                            progressRegister.setVisibility(View.INVISIBLE);
                            Toast.makeText(RegisterActivity.this, "You Already have a Account",Toast.LENGTH_SHORT).show();

                        }else{
                            checkReferralValidity();
                        }

                    }

                    @Override
                    public void onCancelled(FirebaseError firebaseError) {
                        progressRegister.setVisibility(View.INVISIBLE);
                    }
                });

            }else{
                // Both fields are flagged so the mismatch shows on each; no network call is made
                // in this branch.
                ePassword.setError("Password did not match");
                eConfirmPassword.setError("Password did not match");

                progressRegister.setVisibility(View.INVISIBLE);

                Toast.makeText(RegisterActivity.this, "Password did not match",Toast.LENGTH_SHORT).show();
            }


        }else{

            progressRegister.setVisibility(View.INVISIBLE);

        }

    }



    private void getUserUniqueIdentityIMEI() {

        // The ANDROID_ID string is stored in imei and later used as a path segment under
        // DeviceUid.
        imei = Settings.Secure.getString(this.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

    }



    /**
     * Offers a fixed referral code: Yes writes it into the referral field, which the user still
     * has to submit with the register button, and No leaves the field unchanged.
     */
    private void referralCompany() {
        // Build an AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);
        // Set an icon and a title for alert dialog
        builder.setIcon(R.drawable.logoca);
        builder.setTitle("Referral Code");
        // Ask the final question
        builder.setMessage("Press YES to use our referral code \n Note: if you use our referral code you got 1$ Register Bonus!");
        // Set the alert dialog yes button click listener
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                eReferral.setText("1111");

            }
        });

        // Set the alert dialog no button click listener


        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });

        AlertDialog dialog = builder.create();
        // Display the two buttons alert dialog
        dialog.show();
    }


    /**
     * Takes a View and just opens the referral dialog.
     */
    public void opnreferral(View view) {
        referralCompany();
    }

    @Override
    protected void onStart() {
        super.onStart();



    }

    /**
     * Loads the whole Users node once and decides by its direct children. If the entered number is
     * a child, the number is taken. Otherwise, if the referral code is a child, the registration
     * is written. Otherwise the code is rejected. Example: with Users holding keys k1 and k2,
     * number k2 stops at the first branch, number k3 with referral k1 registers, and referral k9
     * is rejected.
     */
    private void checkReferralValidity() {

        Firebase.setAndroidContext(this);

        checkReferral = new Firebase("https://rewards-db.example/Users/");

        checkReferral.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.hasChild(number)){
                    eNumber.setError("Number Already Registered");
                    progressRegister.setVisibility(View.INVISIBLE);
                    Toast.makeText(RegisterActivity.this, "Number Already Registered",Toast.LENGTH_SHORT).show();
                }else if (dataSnapshot.hasChild(referral)){

                    //Insert Data
                    sendMyRegistration = new Firebase("https://rewards-db.example/Users/"+number);

                    //Insert Name
                    sendData = sendMyRegistration.child("name");
                    sendData.setValue(name);

                    //Insert Email
                    sendData = sendMyRegistration.child("email");
                    sendData.setValue(email);

                    //Insert Password
                    sendData = sendMyRegistration.child(password);
                    sendData.setValue("password");

                    //Insert NUmber
                    sendData = sendMyRegistration.child("number");
                    sendData.setValue(number);

                    //Insert Referral
                    sendData = sendMyRegistration.child("referral");
                    sendData.setValue(referral);

                    sendData = sendMyRegistration.child("selfearnings");
                    sendData.setValue(selfearningsmy);

                    sendData = sendMyRegistration.child("teamearnings");
                    sendData.setValue(teamearningsmy);

                    sendData = sendMyRegistration.child("totalteam");
                    sendData.setValue(totalteammy);

                    // mytaskdate starts at 1; TaskActivity later overwrites it with the value it
                    // fetches when the user exits.
                    sendData = sendMyRegistration.child("mytaskdate");
                    sendData.setValue(1);


                    // Writing "pass" under DeviceUid/<id> creates the entry that
                    // sendNewRegistration tests, which marks this device as registered.
                    sendMyRegistration = new Firebase("https://rewards-db.example/DeviceUid/"+imei);

                    sendData = sendMyRegistration.child("pass");
                    sendData.setValue(password);


                    // Increments the referrer's totalteam in a transaction, so Firebase reruns
                    // doTransaction if the value changes concurrently and simultaneous
                    // registrations under one referrer each add 1. If the node reads as null, the
                    // data is returned unchanged; for example, 4 becomes 5.
                    sendClient = new Firebase("https://rewards-db.example/Users/"+referral+"/totalteam");
                    sendClient.runTransaction(new Transaction.Handler() {
                        @Override
                        public Transaction.Result doTransaction(MutableData mutableData) {
                            Integer totalTeam = mutableData.getValue(Integer.class);
                            if (totalTeam != null){

                                conTT = totalTeam + addTT;

                                mutableData.setValue(conTT);
                            }
                            return Transaction.success(mutableData);
                        }

                        @Override
                        public void onComplete(FirebaseError firebaseError, boolean committed, DataSnapshot dataSnapshot) {

                        }
                    });

                    // Same pattern for the referrer's teamearnings, read as a Double and raised by
                    // 0.15; a null value is left as is.
                    sendEarnings = new Firebase("https://rewards-db.example/Users/"+referral+"/teamearnings");
                    sendEarnings.runTransaction(new Transaction.Handler() {
                        @Override
                        public Transaction.Result doTransaction(MutableData mutableData) {
                            Double teamEarnings = mutableData.getValue(Double.class);
                            if (teamEarnings != null){

                                conTE = teamEarnings + addTE;

                                mutableData.setValue(conTE);
                            }
                            return Transaction.success(mutableData);
                        }

                        @Override
                        public void onComplete(FirebaseError firebaseError, boolean committed, DataSnapshot dataSnapshot) {

                        }
                    });








                    // The toast and navigation run right after the writes and transactions are
                    // issued, without waiting for completion callbacks. The extras pass the
                    // referral and number fields plus regcode 1 to LoginActivity.
                    Toast.makeText(RegisterActivity.this, "Registered Successfully",Toast.LENGTH_SHORT).show();
                    Intent lgn = new Intent(RegisterActivity.this, LoginActivity.class);
                    lgn.putExtra("refcheck",eReferral.getText().toString());
                    lgn.putExtra("numcheck",eNumber.getText().toString());
                    lgn.putExtra("regcode",1);
                    startActivity(lgn);

                }else{
                    // The referral is not a Users key, so nothing is written.
                    eReferral.setError("Invalid Referral");
                    progressRegister.setVisibility(View.INVISIBLE);
                    Toast.makeText(RegisterActivity.this, "Invalid Referral Code",Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                // A cancelled read only hides the progress bar and shows no message.
                progressRegister.setVisibility(View.INVISIBLE);
            }
        });

    }
}
