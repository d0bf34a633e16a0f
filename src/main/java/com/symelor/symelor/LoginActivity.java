/*
 * Handles login, remember-me storage, an app-version gate, device-based password recovery and a
 * one-time referral deduction. onStart reads the device id, begins listening to the Update node,
 * and, when launched after registration with a matching referral code, subtracts 1 from the
 * referrer's self earnings. Pressing login stores or clears saved credentials, validates the form
 * and then branches on the version value fetched by the Update listener: not yet loaded, equal to
 * versionCode, or different. Only the equal case reaches checkAuth, which checks the entered
 * password as a child key of the user's node. onStop detaches the Update listener attached in
 * onStart.
 */
package com.symelor.symelor;

import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.ClipboardManager;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

public class LoginActivity extends AppCompatActivity {

    //Button
    private Button btnOpenRegister,btnLogin;
    private TextView btnForgetPassword;

    //Number And Password
    private EditText ePhoneNumber, ePassword;

    // SharePreference
    private CheckBox checkBox;
    private SharedPreferences loginPref;
    private SharedPreferences.Editor prefs;
    /**
     * Mirrors the "savelogin" preference; when true, onCreate refills both fields and ticks the
     * box.
     */
    private boolean check;

    //Data Authentcation I
    private String phonenumber, password;

    //Uid Identity
    String imei = "";
    /**
     * Holds the device id from Settings.Secure.ANDROID_ID, used as the key under DeviceUid; it is
     * empty until onStart fills it.
     */
    Firebase findPassword;
    String loadmyPass;

    //Firebase
    private Firebase myCustomAuth, fireUpdateApk;
    private ValueEventListener updateListener;

    //Progress Bar
    private ProgressBar progressLogin;

    //AwesomeValidation
    private AwesomeValidation awesomeValidation;

    //Apk Update
    int getUpdateApk = 0;
    /**
     * Version this build compares with the Update node; login proceeds only when the two are
     * equal.
     */
    int versionCode = 6;

    //Referal
    int checkCode;
    /**
     * Set from the "regcode" extra; only the value 1 enables the referral deduction in onStart.
     */
    String checkReferal;
    String checkNumb;
    /**
     * Referral code that must match the "refcheck" extra before the deduction runs.
     */
    String comCode = "1111";
    /**
     * Amount subtracted from the referrer's self earnings.
     */
    double setSelf = 1;
    /**
     * Guard for the referral write: it starts at 1 and is incremented on the first write, so any
     * later snapshot for this instance skips the deduction.
     */
    int compareA = 1;
    double conSE;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Intent bt = getIntent();

        checkReferal = bt.getStringExtra("refcheck");
        checkNumb = bt.getStringExtra("numcheck");
        checkCode = bt.getIntExtra("regcode", 0);
        Firebase.setAndroidContext(this);
        awesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        ePhoneNumber = (EditText) findViewById(R.id.ePhoneNumber);
        ePassword = (EditText) findViewById(R.id.ePassword);
        checkBox = (CheckBox) findViewById(R.id.checkBox);
        progressLogin = (ProgressBar) findViewById(R.id.progressLogin);
        btnOpenRegister = (Button) findViewById(R.id.btnOpenRegister);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnForgetPassword = (TextView) findViewById(R.id.btnForgetPassword);
        // Both fields are checked against the phone-number pattern and report their own error
        // strings when validate() runs.
        awesomeValidation.addValidation(this, R.id.ePhoneNumber, Patterns.PHONE, R.string.numbererror);
        awesomeValidation.addValidation(this, R.id.ePassword, Patterns.PHONE, R.string.passworderror);
        progressLogin.setVisibility(View.INVISIBLE);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRememberMeMethod();
                checkOfflineValidation();
                // 0 means the Update listener has not delivered a value yet, so the login is
                // refused with a retry prompt rather than guessed.
                if (getUpdateApk == 0) {
                    progressLogin.setVisibility(View.INVISIBLE);
                    Toast.makeText(LoginActivity.this, "Try Again", Toast.LENGTH_SHORT).show();
                } else if (versionCode == getUpdateApk) {
                    if (v == btnLogin) {
                        checkAuth();
                    }
                } else {
                    progressLogin.setVisibility(View.INVISIBLE);
                    myCustomApkUpdateAlertDialog();
                }
            }
        });
        btnOpenRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent bs = new Intent(LoginActivity.this,RegisterActivity.class);
                startActivity(bs);
            }
        });
        btnForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkDeviceValidity();
            }
        });
        // Preferences are opened after the click listener is set up, but clicks only run later, so
        // prefs is ready before setRememberMeMethod uses it.
        loginPref = getSharedPreferences("loginPrefs",MODE_PRIVATE);
        prefs = loginPref.edit();
        check = loginPref.getBoolean("savelogin",false);
        if(check){
            ePhoneNumber.setText(loginPref.getString("mynumber",""));
            ePassword.setText(loginPref.getString("mypassword",""));
            checkBox.setChecked(true);
        }
    }


    /**
     * Reads the user's node once, then re-runs validation before deciding; success passes the
     * entered number as "key" to the main menu and finishes this screen.
     */
    private void checkAuth() {
        phonenumber = ePhoneNumber.getText().toString();
        password = ePassword.getText().toString();
        myCustomAuth = new Firebase("https://rewards-db.example/Users/"+phonenumber);
        myCustomAuth.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Validation is repeated inside the callback, so an invalid form only hides the
                // progress bar, even though the read has already happened.
                if (awesomeValidation.validate()) {
                    progressLogin.setVisibility(View.VISIBLE);
                    // The password is stored as a child key under the user's node
                    if(dataSnapshot.hasChild(password)){
                        String myps = ePhoneNumber.getText().toString();
                        Toast.makeText(LoginActivity.this, "Login Successfully", Toast.LENGTH_SHORT).show();
                        Intent bz = new Intent(LoginActivity.this, MainMenuActivity.class);
                        bz.putExtra("key", myps);
                        startActivity(bz);
                        finish();
                    }
                    else {
                        progressLogin.setVisibility(View.INVISIBLE);
                        ePassword.setError("incorrect password");
                        Toast.makeText(LoginActivity.this, "Incorrect Password", Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    progressLogin.setVisibility(View.INVISIBLE);
                }
            }
            @Override
            public void onCancelled(FirebaseError firebaseError) {
                progressLogin.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Keeps a live listener on the Update node so getUpdateApk holds the latest required version;
     * the listener is stored for removal in onStop.
     */
    private void fireUpdate() {
        Firebase.setAndroidContext(this);
        fireUpdateApk = new Firebase("https://rewards-db.example/Update");
        updateListener = fireUpdateApk.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                getUpdateApk = dataSnapshot.getValue(Integer.class);
            }
            @Override
            public void onCancelled(FirebaseError firebaseError) {}
        });
    }

    private void myCustomApkUpdateAlertDialog() {
        // The positive button opens the app's store page; the negative button closes all
        // activities of this task and ends the process.
        AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this)
                .setIcon(R.drawable.logoca)
                .setTitle("Please Update!")
                .setMessage("A newer version of Cashmobi is available.")
                .setPositiveButton("Update!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.symelor.symelor&hl=en"));
                        startActivity(intent);
                    }
                })
                .setNegativeButton("Exit!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finishAffinity();
                        System.exit(0);
                        Toast.makeText(getApplicationContext(), "Exit", Toast.LENGTH_LONG).show();
                    }
                })
                .show();
    }

    /**
     * Hides the keyboard, then either saves the typed number and password with the flag or clears
     * every saved key; commit writes synchronously.
     */
    private void setRememberMeMethod() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(ePhoneNumber.getWindowToken(), 0);
        phonenumber = ePhoneNumber.getText().toString();
        password = ePassword.getText().toString();
        if (checkBox.isChecked()) {
            prefs.putBoolean("savelogin", true);
            prefs.putString("mynumber", phonenumber);
            prefs.putString("mypassword", password);
            prefs.commit();
        } else {
            prefs.clear();
            prefs.commit();
        }
    }

    /**
     * Builds the recovery dialog and loads the password stored under this device's id; the text
     * box and loadmyPass stay empty until that single read returns, so copying earlier copies
     * nothing.
     */
    private void startMyForgetPassword() {
        View subViewz = LayoutInflater.from(this).inflate(R.layout.forgot_password, null);
        Button btnCopyPassword = (Button) subViewz.findViewById(R.id.btn_CopyPassword);
        Button btnBackLogin = (Button) subViewz.findViewById(R.id.btn_BackLogin);
        Button btnBackForget = (Button) subViewz.findViewById(R.id.btn_Backforget);
        Button btnForgotViaEmail = (Button) subViewz.findViewById(R.id.forgotViaEmail);
        final TextView textBoxGetPassword = (TextView) subViewz.findViewById(R.id.findForgotPassword);
        // Refreshes the device id before building the path so the lookup uses the current value.
        getUserUniqueIdentityIMEI();
        Firebase.setAndroidContext(this);
        findPassword = new Firebase("https://rewards-db.example/DeviceUid/" + imei + "/pass");
        findPassword.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                loadmyPass = dataSnapshot.getValue(String.class);
                textBoxGetPassword.setText(loadmyPass);
            }
            @Override
            public void onCancelled(FirebaseError firebaseError) {}
        });
        btnCopyPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below API 11 only the older text ClipboardManager exists; newer versions use
                // ClipData with the content ClipboardManager.
                if (Build.VERSION.SDK_INT < 11) {
                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    clipboardManager.setText(loadmyPass);
                    Toast.makeText(LoginActivity.this, "Password Copied", Toast.LENGTH_SHORT).show();
                } else {
                    android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("Message", loadmyPass);
                    clipboardManager.setPrimaryClip(clipData);
                    Toast.makeText(LoginActivity.this, "Password Copied", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The dialog is created after the copy listener but before the back buttons, because their
        // listeners need the final dialog reference to dismiss it.
        final AlertDialog alertCopyPassword = new AlertDialog.Builder(this)
                .setView(subViewz)
                .create();
        alertCopyPassword.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertCopyPassword.show();
        btnBackLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertCopyPassword.dismiss();
            }
        });
        btnBackForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertCopyPassword.dismiss();
            }
        });
        // Falls back to an external web form for recovery that is not tied to this device.
        btnForgotViaEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://docs.google.com/forms/d/e/FORM_ID_PLACEHOLDER/viewform?usp=sf_link"));
                startActivity(intent);
            }
        });
    }

    /**
     * Opens the recovery dialog only when a DeviceUid entry exists for the id read in onStart;
     * otherwise tapping the link does nothing visible.
     */
    private void checkDeviceValidity() {
        Firebase.setAndroidContext(this);
        new Firebase("https://rewards-db.example/DeviceUid/" + imei).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    getUserUniqueIdentityIMEI();
                    startMyForgetPassword();
                }
            }
            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The device id must be loaded before checkDeviceValidity can build its path.
        getUserUniqueIdentityIMEI();
        fireUpdate();
        // Runs only when this screen was opened with regcode 1; a value of 1 with a code other
        // than "1111" does nothing.
        if (checkCode == 1) {
            if (checkReferal.equals(comCode)) {
                Toast.makeText(LoginActivity.this, "Code Matches", Toast.LENGTH_SHORT).show();
                final Firebase fireCutBonus = new Firebase("https://rewards-db.example/Users/"+checkNumb+"/selfearnings");
                fireCutBonus.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        double getSelfVal = dataSnapshot.getValue(Double.class);
                        if(compareA == 1){
                            compareA++;
                            // Example: a stored 5.0 becomes 4.0 after subtracting setSelf.
                            conSE = getSelfVal - setSelf;
                            fireCutBonus.setValue(conSE);
                        }
                    }
                    @Override
                    public void onCancelled(FirebaseError firebaseError) { }
                });
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // fireUpdateApk is always set by fireUpdate in onStart, which runs before every onStop, so
        // this removes the listener from that same start.
        fireUpdateApk.removeEventListener(updateListener);
    }

    /**
     * Shows the progress bar for a valid form and hides it otherwise, before the version check
     * decides whether to go on.
     */
    private void checkOfflineValidation() {
        if (awesomeValidation.validate()) {
            progressLogin.setVisibility(View.VISIBLE);
        } else {
            progressLogin.setVisibility(View.INVISIBLE);
        }
    }

    private void getUserUniqueIdentityIMEI() {
        imei = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }


}
