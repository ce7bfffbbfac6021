// Stand-in for the country-code picker library (com.hbb20:ccp, an AAR): a view that holds the
// selected country as its ISO name code. Without the library's country list it knows the ISO
// regions of java.util.Locale and shows the selected country's display name.
package com.hbb20;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Locale;

public class CountryCodePicker extends TextView {

    public interface OnCountryChangeListener {
        void onCountrySelected();
    }

    private String defaultNameCode = "DE";
    private String selectedNameCode = defaultNameCode;
    private OnCountryChangeListener countryChangeListener;

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        showSelected();
    }

    public CountryCodePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        showSelected();
    }

    public String getSelectedCountryNameCode() {
        return selectedNameCode;
    }

    public String getSelectedCountryName() {
        return new Locale("", selectedNameCode).getDisplayCountry();
    }

    /** Selects the country with this ISO code; an unknown code selects the default country. */
    public void setCountryForNameCode(String countryNameCode) {
        String code = countryNameCode == null ? "" : countryNameCode.toUpperCase(Locale.ROOT);
        select(Arrays.asList(Locale.getISOCountries()).contains(code) ? code : defaultNameCode);
    }

    public void resetToDefaultCountry() {
        select(defaultNameCode);
    }

    /** Takes the country of the device's locale as the selection when it is a known country. */
    public void setAutoDetectedCountry(boolean loadDefaultWhenFails) {
        String code = Locale.getDefault().getCountry();
        if (Arrays.asList(Locale.getISOCountries()).contains(code)) {
            select(code);
        } else if (loadDefaultWhenFails) {
            resetToDefaultCountry();
        }
    }

    /** Without the library's dialog the selection stays as it is. */
    public void launchCountrySelectionDialog(String countryNameCode) {
        if (countryNameCode != null) {
            setCountryForNameCode(countryNameCode);
        }
    }

    public void setOnCountryChangeListener(OnCountryChangeListener listener) {
        countryChangeListener = listener;
    }

    private void select(String code) {
        boolean changed = !code.equals(selectedNameCode);
        selectedNameCode = code;
        showSelected();
        if (changed && countryChangeListener != null) {
            countryChangeListener.onCountrySelected();
        }
    }

    private void showSelected() {
        setText(getSelectedCountryName());
    }
}
