/*
 * Adds a settings row that embeds a country picker and preselects the profile country. Each time
 * the row is bound to a view, onBindViewHolder looks up the picker and its surrounding layout from
 * the bound layout, attaches click and change handlers that receive this preference, and sets the
 * picker's country. Any failure during binding is logged and leaves the row only partly set up.
 */
package de.quasania.quasania.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.preference.Preference;

import com.hbb20.CountryCodePicker;

import app.core.PreloadDefaults;

import androidx.preference.PreferenceViewHolder;

import de.quasania.quasania.R;

import app.sync.SyncManager;

import app.log.AppResourceHolder;

import input.commit.HolderRunnable;

import app.dialog2.ClickDispatcher;

import java.util.ArrayList;

import app.preference.DialogButtonListener;

public class CountryPickerPreference extends Preference implements PreloadDefaults {
    public CountryCodePicker countryCodePicker;
    public ArrayList countryNames;
    /** The settings screens that show this row; OnlineSettingsFragment adds itself. */
    public ArrayList<DialogButtonListener> listeners;

    public CountryPickerPreference(Context context, AttributeSet attrs,
                                   int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CountryPickerPreference(Context context, AttributeSet attrs,
                                   int defStyle) {
        // Passes 0 as the style resource, so only the attributes and the default style attribute
        // shape the row.
        super(context, attrs, defStyle, 0);
    }

    public CountryPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountryPickerPreference(Context context) {
        // Delegates with null attributes, so the row gets the framework's default appearance.
        this(context, null);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        try {
            super.onBindViewHolder(holder);

            // Reassigned on every bind, so the field always points at the picker in the view most
            // recently bound.
            countryCodePicker = (CountryCodePicker) holder.findViewById(R.id.preference_country_picker);

            LinearLayout pickerLayout = (LinearLayout) holder.findViewById(R.id.preference_country_picker_layout);
            pickerLayout.setClickable(true);
            // The whole layout takes the tap rather than only the picker, and the handler gets
            // this preference to act on.
            pickerLayout.setOnClickListener(new ClickDispatcher(14, this));

            // The order matters: the picker first falls back to its default or auto-detected
            // country, and then the stored "us_country" value overrides it. "--" is both the
            // fallback when the preference is absent and the value that leaves the detected
            // country in place.
            countryCodePicker.resetToDefaultCountry();
            countryCodePicker.setAutoDetectedCountry(true);

            //set profile country as current pick
            if (!"--".equals(SyncManager.getInstance().getStringPref("us_country", "--")))
                countryCodePicker.setCountryForNameCode(SyncManager.getInstance().getStringPref("us_country", "--"));

            // Registered last, so the listener was not yet attached while the stored country was
            // applied above.
            countryCodePicker.setOnCountryChangeListener(new HolderRunnable(18, this));
        }catch (Exception ex){
            AppResourceHolder.getInstance().logException(ex);
        }
    }
}
