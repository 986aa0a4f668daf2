/*
 * Lets the user report a phone number under one category of unwanted call and hands the report to
 * WebActivity as a GET URL. onCreate fills the number field from a "number" extra, normalised with
 * libphonenumber against the device's country code. It also links the four category checkboxes so
 * that checking one unchecks the others. spamReport reads the field and boxes back, checks the
 * number length, the category and the comment length, URL-encodes the text, and adds the device id
 * before opening the URL.
 */
package sale.apps.cmb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.net.URLEncoder;

import phone.number.myphonerobot.com.R;
import sale.apps.cmb.InAppBillingCodeFiles.ui.dialogs.Toaster;
import sale.apps.cmb.util.Utils;

public class ReportActivity extends Activity {

    /**
     * Does not call super, so Back does not finish this screen; HomeActivity is started on top of
     * it instead.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        startActivity(intent);
    }

    /**
     * This is the same view that spamReport later looks up again by R.id.lookupnumber, so
     * prefilled text is what gets reported.
     */
    public EditText numberInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        numberInput = (EditText) findViewById(R.id.lookupnumber);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String number = extras.getString("number");

            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            if (number != null) {
                try {
                    //Phone number in default country code
                    Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(number, Utils.getCountryCode(getApplicationContext()));
                    //string format with all special symbols
                    String formattedNumber = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);

                    //strip unwanted symbols and spaces
                    formattedNumber = formattedNumber.replace("(", "");
                    // Stripping the INTERNATIONAL format leaves a plus and digits only, for
                    // example "+1 201-555-0123" becomes "+12015550123".
                    formattedNumber = formattedNumber.replace(")", "");
                    formattedNumber = formattedNumber.replace("-", "");
                    formattedNumber = formattedNumber.replace("/", "");
                    formattedNumber = formattedNumber.replace(" ", "");
                    number = formattedNumber;
                    numberInput.setText(number);
                } catch (NumberParseException e) {
                    System.err.println("NumberParseException was thrown: " + e.toString());
                }
            }
        }

        final CheckBox sales = (CheckBox) findViewById(R.id.sales);
        final CheckBox scam = (CheckBox) findViewById(R.id.scam);
        final CheckBox robocall = (CheckBox) findViewById(R.id.robocall);
        final CheckBox debt = (CheckBox) findViewById(R.id.debt);

        // Unchecking a box fires its listener with isChecked false, which does nothing, so these
        // cross-updates never loop. At most one category is checked, but all four can be
        // unchecked, which spamReport rejects.
        sales.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    scam.setChecked(false);
                    robocall.setChecked(false);
                    debt.setChecked(false);
                }
            }
        });

        scam.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sales.setChecked(false);
                    robocall.setChecked(false);
                    debt.setChecked(false);
                }
            }
        });

        robocall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sales.setChecked(false);
                    scam.setChecked(false);
                    debt.setChecked(false);
                }
            }
        });

        debt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sales.setChecked(false);
                    scam.setChecked(false);
                    robocall.setChecked(false);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_report, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the call log chooser tagged with usecase "reportspam" so the user can pick a number
     * instead of typing it.
     */
    public void onpickUpNumberFormCallLogsClicked(View view) {
        Intent intent;
        intent = new Intent(this, CallChooserActivity.class);
        intent.putExtra("usecase", "reportspam");
        startActivity(intent);
    }

    public void spamReport(View view) {

        String imeiStr;
        // getDeviceId needs the phone-state permission, and its result is appended to the URL
        // unencoded.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(getApplicationContext().TELEPHONY_SERVICE);
        imeiStr = telephonyManager.getDeviceId();

        EditText input = (EditText) findViewById(R.id.lookupnumber);
        String numToSend = input.getText().toString();

        // The length is counted on the raw text, so a plus sign counts. "+12015550123" (12
        // characters) passes, while a 9-digit entry is rejected.
        if (numToSend.length() < 10) {
            Toaster toaster = new Toaster(this);
            toaster.showShort("Number not valid.");
            return;
        }

        try {
            // Encoding turns a leading "+" into "%2B"; left raw, it would arrive at the server as
            // a space.
            numToSend = URLEncoder.encode(numToSend, "utf-8");
        } catch (Exception e) {
            Toaster toaster = new Toaster(this);
            toaster.showShort("Enter valid phone number.");
            return;
        }


        CheckBox salesCb = (CheckBox) findViewById(R.id.sales);
        CheckBox scamCb = (CheckBox) findViewById(R.id.scam);
        CheckBox robcallCb = (CheckBox) findViewById(R.id.robocall);
        CheckBox debtCb = (CheckBox) findViewById(R.id.debt);

        // Each category goes to the server as "1" if its box is checked, otherwise "0".
        String sales_sent = "0";
        String scam_sent = "0";
        String robcall_sent = "0";
        String debt_sent = "0";

        if(salesCb.isChecked()){
            sales_sent = "1";
        }
        if(scamCb.isChecked()){
            scam_sent = "1";
        }
        if(robcallCb.isChecked()){
            robcall_sent = "1";
        }
        if(debtCb.isChecked()){
            debt_sent = "1";
        }

        // This check runs after the flags are built, but nothing has been sent yet; a report needs
        // exactly one category, which the listeners in onCreate enforce from above.
        if((!salesCb.isChecked())&&(!scamCb.isChecked())&&(!robcallCb.isChecked())&&(!debtCb.isChecked())){
            Toaster toaster = new Toaster(this);
            toaster.showShort("Select report type.");
            return;
        }

        EditText commentInput = (EditText) findViewById(R.id.comment);
        String comment_sent = commentInput.getText().toString();

        // An empty comment is allowed; only one to nine characters are refused as too short.
        if(comment_sent.length() < 10 && comment_sent.length() > 0){
            Toaster toaster = new Toaster(this);
            toaster.showShort("Enter more detailed comment.");
            return;
        }

        // If encoding fails, the unencoded comment is put into the URL as typed.
        try {
            comment_sent = URLEncoder.encode(comment_sent, "utf-8");
        } catch (Exception e) {
            // keep the raw comment if the encoding is unavailable
        }

        // All parameters are joined by string concatenation, so only the phone and comment values
        // are URL-encoded.
        String url = "https://reports.example/spamzoom/spamreport.php?phone=" + numToSend + "&sales="+sales_sent+"&scam="+scam_sent+"&robocall="+robcall_sent+"&debt="+debt_sent+"&comment="+comment_sent+"&imei=" + imeiStr + "&pin=PIN_PLACEHOLDER";

        // Sending the report is left entirely to WebActivity loading this URL.
        Intent intent = new Intent(getApplicationContext(), WebActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }
}
