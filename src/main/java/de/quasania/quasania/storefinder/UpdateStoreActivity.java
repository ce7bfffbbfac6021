/*
 * Lets the user choose which details of one store to update. The store id comes from the "storeId"
 * intent extra, and the activity finishes if it is missing. Seven checkboxes each get an
 * UpdateStoreCheckListener. updateNextButtonState keeps the "closed" choice usable only while none
 * of the six detail boxes is checked. The cancel and next buttons are handed to
 * UpdateStoreButtonListener with indices 0 and 1.
 */
package de.quasania.quasania.storefinder;

import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import de.quasania.quasania.R;

import base.ActivityHost;

import app.sync.AppUtils;

import app.core.PreloadDefaults;

import app.storefinder.ui.UpdateStoreCheckListener;
import ui.UpdateStoreButtonListener;

import app.account2.SyncSession;
import app.log.AppResourceHolder;

public class UpdateStoreActivity extends ActivityHost implements PreloadDefaults {
    
    public static final int defaultFlag = 0;
    
    /**
     * Taken from the "storeId" extra in onCreate; stays 0 when the extra is absent.
     */
    public int storeId;
    public CheckBox offersCheckBox;
    public CheckBox addressCheckBox;
    public CheckBox locationCheckBox;
    public CheckBox websiteCheckBox;
    public CheckBox phoneCheckBox;
    public CheckBox openingHoursCheckBox;
    public CheckBox closedCheckBox;
    /**
     * Not part of the check in updateNextButtonState and given no change listener in onCreate.
     */
    public CheckBox nameCheckBox;
    
    /**
     * The location checkbox's text colour at creation, used to restore the closed checkbox once it
     * becomes enabled again.
     */
    public int defaultTextColor;
    
    public UpdateStoreActivity()
    {
    }
    
    /**
     * ORs the six detail boxes together. For example, with only phone checked the result is true,
     * so the closed box is disabled and drawn light gray. With all six unchecked it is enabled
     * again in defaultTextColor. The name box never affects the result.
     */
    public final void updateNextButtonState()
    {
        boolean hideClosedStore = (this.offersCheckBox.isChecked() ||
                                   this.addressCheckBox.isChecked() ||
                                   this.locationCheckBox.isChecked() ||
                                   this.websiteCheckBox.isChecked() ||
                                   this.phoneCheckBox.isChecked() ||
                                   this.openingHoursCheckBox.isChecked());
        
        // only allow closed store updates, if no entry field was checked.
        this.closedCheckBox.setEnabled(!hideClosedStore);
        this.closedCheckBox.setTextColor(hideClosedStore ? getResources().getColor(R.color.colorLightGray) : this.defaultTextColor);
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);
            
            try
            {
                SyncSession session = SyncSession.getLoginSession();
                session.initContext(getApplicationContext());
            }
            catch (Exception ex)
            {
            }

            setContentView(R.layout.activity_update_store);
            
            Bundle bundle = this.getIntent().getExtras();
            
            // The bundle is null-checked before the key lookup so a launch without extras reaches
            // the else branch instead of throwing.
            if ((bundle != null) && this.getIntent().hasExtra("storeId"))
            {
                this.storeId = bundle.getInt("storeId");
            }
            else
            {
                Log.e(PreloadDefaults.LOG_TAG, "No store ID given.");
                // finish() only schedules closing, so the rest of onCreate still runs.
                this.finish();
            }

            // set defaults for the sliding up view
            SlidingUpPanelLayout slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.update_store_sliding_layout);
            // Touch on the panel is turned off so it is not dragged.
            slidingPanel.setTouchEnabled(false);
            
            Button cancelButton = (Button) this.findViewById(R.id.update_store_cancel_button);
            Button nextButton = (Button) this.findViewById(R.id.update_store_next_button);

            this.offersCheckBox = (CheckBox) this.findViewById(R.id.update_store_choose_field_offers);
            this.addressCheckBox = (CheckBox) this.findViewById(R.id.update_store_choose_field_address);
            this.locationCheckBox = (CheckBox) this.findViewById(R.id.update_store_choose_field_location);
            this.websiteCheckBox = (CheckBox) this.findViewById(R.id.update_store_choose_field_website);
            this.phoneCheckBox = (CheckBox) this.findViewById(R.id.update_store_choose_field_phone);
            this.openingHoursCheckBox = (CheckBox) this.findViewById(R.id.update_store_choose_field_opening_hours);
            this.closedCheckBox = (CheckBox) this.findViewById(R.id.update_store_choose_field_closed);
            this.nameCheckBox = (CheckBox) this.findViewById(R.id.update_store_choose_field_name);
            
            // Indices 0 to 6 follow the order offers, address, location, website, phone, opening
            // hours, closed.
            this.offersCheckBox.setOnCheckedChangeListener(new UpdateStoreCheckListener(this, 0));
            this.addressCheckBox.setOnCheckedChangeListener(new UpdateStoreCheckListener(this, 1));
            this.locationCheckBox.setOnCheckedChangeListener(new UpdateStoreCheckListener(this, 2));
            this.websiteCheckBox.setOnCheckedChangeListener(new UpdateStoreCheckListener(this, 3));
            this.phoneCheckBox.setOnCheckedChangeListener(new UpdateStoreCheckListener(this, 4));
            this.openingHoursCheckBox.setOnCheckedChangeListener(new UpdateStoreCheckListener(this, 5));
            this.closedCheckBox.setOnCheckedChangeListener(new UpdateStoreCheckListener(this, 6));
            
            // Captured before any box can change, so it records the unmodified colour.
            this.defaultTextColor = this.locationCheckBox.getCurrentTextColor();
            
            cancelButton.setOnClickListener(new UpdateStoreButtonListener(this, 0));
            nextButton.setOnClickListener(new UpdateStoreButtonListener(this, 1));
        }
        catch (Exception ex)
        {
            // Any setup exception is logged and the activity finishes.
            AppResourceHolder.getInstance().logException(ex);
            // if any exception occurs, close the activity gracefully.
            this.finish();
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        
        // A missing or failing login session is ignored on resume, as in onCreate.
        try
        {
            SyncSession session = SyncSession.getLoginSession();
            session.initContext(getApplicationContext());
        }
        catch (Exception ex)
        {
        }

        try
        {
            // Registers this activity with AppUtils on each resume; failures are only logged.
            AppUtils.getInstance().setActivity(this);
        }
        catch (Exception ex)
        {
            AppResourceHolder.getInstance().logException(ex);
        }
    }

    @Override
    public final void onStart()
    {
        super.onStart();

        // change animation to fade between activities
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
