/*
 * Hosts a phone-number lookup screen and can prefill it from a "number" argument. In
 * onActivityCreated, prefillNumber parses that argument with libphonenumber. The region comes from
 * getCountryCode, which uses the SIM country and falls back to the network country. The result is
 * written in international format, with spaces removed, into the lookupnumber field. onAttach
 * requires the host activity to implement Callback.
 */
package sale.apps.cmb.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

import phone.number.myphonerobot.com.R;

public class LookupFragment extends Fragment {
    String numberText = "";
    boolean initialized = false;
    String pendingNumber = null;

    private View lookupView;
    private RelativeLayout adsView;


    Callback listener;
    private Activity activity;

    /**
     * Does nothing without arguments. It must run after the activity's views exist, because the
     * edit field is found through the activity.
     */
    private void prefillNumber() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            String number = bundle.getString("number");

            EditText numberEdit = (EditText) getActivity().findViewById(R.id.lookupnumber);

            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            try {
                // If getCountryCode returns null, libphonenumber accepts only numbers that already
                // start with a plus sign. A national number parsed with region US gains a +1
                // prefix, and removing spaces joins the country code directly to the digits.
                String international = phoneUtil.format(phoneUtil.parse(number, getCountryCode(getActivity().getApplicationContext())),
                        PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL).replace(" ", "");
                numberEdit.setText(international);

            } catch (NumberParseException e) {
                // On a parse failure the error is only printed, and the field keeps its existing
                // text.
                System.err.println("NumberParseException was thrown: " + e.toString());
            }


        }
    }

    /**
     * Returns an uppercase two-letter ISO country code, or null when no source yields exactly two
     * letters or the telephony lookup throws.
     */
    public static String getCountryCode(Context context) {

        String countryCode;

        try {
            // Try to get country code from TelephonyManager service
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Query first getSimCountryIso()
            countryCode = telephonyManager.getSimCountryIso();
            if (countryCode != null && countryCode.length() == 2)
                return countryCode.toUpperCase(Locale.US);

            // CDMA devices are not asked for the network country
            if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                // For 3G devices (with SIM) query getNetworkCountryIso()
                countryCode = telephonyManager.getNetworkCountryIso();
                if (countryCode != null && countryCode.length() == 2)
                    return countryCode.toUpperCase(Locale.US);
            }
        } catch (Exception e) {
        }
        return null;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        lookupView = inflater.inflate(R.layout.lookup_fragment, container, false);
        return lookupView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        try {
            // Failing fast here means listener is never left holding a wrong type.
            listener = (Callback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prefillNumber();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Clearing and the super call happen only while an activity reference is held.
        if (activity != null) {
            adsView = null;
            activity = null;
            super.onDestroy();
        }
    }
}
