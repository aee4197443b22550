/*
 * Stand-in for the CountryCodePicker library (com.rilixtech.CountryCodePicker), written from the app's callers: a
 * TextView showing the selected country as "KR +82". A tap opens a list of countries to choose from. The default
 * country is South Korea. getSelectedCountryCode() gives the calling code as digits without "+" ("82"),
 * getSelectedCountryNameCode() the upper-case ISO 3166 code ("KR").
 */
package com.rilixtech;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

/**
 * Picks a country from a short fixed table, not the library's full country list, and shows no flag
 * beside the code.
 */
public class CountryCodePicker extends TextView {

    private static final String DEFAULT_NAME_CODE = "KR";

    /** ISO 3166 code and calling code, in pairs. */
    private static final String[][] COUNTRIES = {
            {"KR", "82"}, {"US", "1"}, {"CA", "1"}, {"JP", "81"}, {"CN", "86"}, {"TW", "886"}, {"HK", "852"},
            {"MO", "853"}, {"MN", "976"}, {"VN", "84"}, {"TH", "66"}, {"PH", "63"}, {"MY", "60"}, {"SG", "65"},
            {"ID", "62"}, {"KH", "855"}, {"LA", "856"}, {"MM", "95"}, {"IN", "91"}, {"PK", "92"}, {"BD", "880"},
            {"LK", "94"}, {"NP", "977"}, {"KZ", "7"}, {"UZ", "998"}, {"RU", "7"}, {"UA", "380"}, {"TR", "90"},
            {"AE", "971"}, {"SA", "966"}, {"QA", "974"}, {"IL", "972"}, {"EG", "20"}, {"ZA", "27"}, {"NG", "234"},
            {"KE", "254"}, {"GB", "44"}, {"IE", "353"}, {"FR", "33"}, {"DE", "49"}, {"NL", "31"}, {"BE", "32"},
            {"LU", "352"}, {"CH", "41"}, {"AT", "43"}, {"IT", "39"}, {"ES", "34"}, {"PT", "351"}, {"GR", "30"},
            {"PL", "48"}, {"CZ", "420"}, {"HU", "36"}, {"RO", "40"}, {"SE", "46"}, {"NO", "47"}, {"DK", "45"},
            {"FI", "358"}, {"EE", "372"}, {"AU", "61"}, {"NZ", "64"}, {"MX", "52"}, {"BR", "55"}, {"AR", "54"},
            {"CL", "56"}, {"CO", "57"}, {"PE", "51"}
    };

    private int selected;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountryCodePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The starting country is always KR; XML attributes such as the library's default-country
        // setting are not read.
        selected = indexOf(DEFAULT_NAME_CODE);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountryList();
            }
        });
        showSelected();
    }

    public String getSelectedCountryCode() {
        return COUNTRIES[selected][1];
    }

    public String getSelectedCountryNameCode() {
        return COUNTRIES[selected][0];
    }

    private void showCountryList() {
        String[] items = new String[COUNTRIES.length];
        for (int i = 0; i < COUNTRIES.length; i++) {
            items[i] = new Locale("", COUNTRIES[i][0]).getDisplayCountry() + " (+" + COUNTRIES[i][1] + ")";
        }
        new AlertDialog.Builder(getContext())
                .setSingleChoiceItems(items, selected, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selected = which;
                        showSelected();
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void showSelected() {
        setText(String.format(Locale.US, "%s +%s \u25BE", COUNTRIES[selected][0], COUNTRIES[selected][1]));
    }

    private static int indexOf(String nameCode) {
        for (int i = 0; i < COUNTRIES.length; i++) {
            if (COUNTRIES[i][0].equals(nameCode)) {
                return i;
            }
        }
        return 0;
    }
}
