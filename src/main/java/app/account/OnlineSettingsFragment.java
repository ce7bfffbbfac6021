/*
 * Builds the account and online settings screen from an XML preference resource, fills each entry
 * from values held by the SyncManager singleton, and attaches click and change listeners that
 * receive this fragment, sometimes the entry itself, and an integer code. onCreatePreferences
 * inflates the hierarchy, optionally narrows it to a sub-screen, then looks up entries by key one
 * at a time, skipping any that are absent, and sets titles, summaries, checked states and
 * visibility from account, subscription, country and language state. onResume re-reads three
 * privacy checkboxes from stored values after initializing the session context.
 * updateBackupStateSummary and updateChatPermissionSummary are public helpers that rewrite a
 * summary from current state. Order matters: the displayed screen is chosen before any lookup,
 * because lookups search only that screen.
 */
package app.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import app.preference.DialogButtonListener;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceInflater;
import androidx.preference.PreferenceFragmentCompat;

import de.quasania.quasania.R;
import de.quasania.quasania.settings.CountryPickerPreference;

import app.sync.AppUtils;
import app.sync.SyncManager;

import app.net.EntityConfig;

import app.account2.SyncSession;
import app.core.PreloadDefaults;
import app.log.AppResourceHolder;
import app.text.StringBuilderHelper;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Extends the support-library preference fragment and implements PreloadDefaults and
 * DialogButtonListener; getFragment is the only interface member shown, and the country picker
 * receives this object as one of its listeners.
 */
public class OnlineSettingsFragment
        extends
        PreferenceFragmentCompat
        implements
        PreloadDefaults,
        DialogButtonListener
{
    
    public static final int NO_FLAGS = 0;
    
    /**
     * Key of a sub-screen to show instead of the root. It is read only inside onCreatePreferences,
     * so it must be set before the preferences are created, and only the value "mapSettings"
     * changes anything.
     */
    public String initialScreenKey = null;
    /**
     * Reset to false each time the preference hierarchy is built.
     */
    public boolean subScreenOpen = false;
    
    /**
     * Kept as a field so updateChatPermissionSummary can rewrite its summary; it is null until
     * onCreatePreferences runs and stays null if the displayed screen has no "userChatable" entry.
     */
    public ListPreference chatPermissionPreference;
    
    /**
     * Static, so it needs a Context only to read the format string used in the multi-entry case.
     */
    public static void updateBackupStateSummary(Context context, Preference preference)
    {
        // The pending-event count is read from the singleton in each branch, with a null list
        // counted as zero. Counts 0 and 1 use fixed strings; any larger count is written into a
        // format string, so 7 pending events give that title template filled with 7.
        if((SyncManager.getInstance().pendingEvents == null ? 0 : SyncManager.getInstance().pendingEvents.size()) == 0)
        {
            preference.setTitle(R.string.preference_backup_state_preference_entry_nothing_to_upload_title);
            preference.setSummary(R.string.preference_backup_state_preference_entry_nothing_to_upload_summary);
        }
        else if((SyncManager.getInstance().pendingEvents == null ? 0 : SyncManager.getInstance().pendingEvents.size()) == 1)
        {
            preference.setTitle(R.string.preference_backup_state_preference_entry_one_entry_to_upload_title);
            preference.setSummary(R.string.preference_backup_state_preference_entry_one_entry_to_upload_summary);
        }
        else
        {
            String title = String.format(context.getString(R.string.preference_backup_state_preference_entry_multiple_entries_to_upload_title), SyncManager.getInstance().pendingEvents == null ? 0 : SyncManager.getInstance().pendingEvents.size());
            // set the title directly and notify about the change
            if(!TextUtils.equals(title, preference.getTitle()))
            {
                // TextUtils.equals compares text content, so a title that already shows the same
                // count is left alone and the preference is not updated again.
                preference.setTitle(title);
            }
            preference.setSummary(R.string.preference_backup_state_preference_entry_multiple_entries_to_upload_summary);
        }
    }
    
    @Override
    public final void onResume()
    {
        // The fragment lifecycle requires the superclass call; Android throws if it is skipped.
        super.onResume();
        
        // Any exception while initializing the session or reading values is swallowed, so the
        // checkboxes keep the state set in onCreatePreferences.
        try
        {
            // The session context is set first, before the stored values below are read.
            SyncSession.initContext(getActivity().getApplicationContext());
        
            // Each resume copies the stored "us_"-prefixed flags into the three privacy
            // checkboxes, defaulting to unchecked, so the shown state follows the stored state
            // whenever the fragment returns to the foreground.
            CheckBoxPreference userFindable = (CheckBoxPreference) findPreference("userFindable");
            if(userFindable != null)
                userFindable.setChecked(SyncManager.getInstance().getBooleanPref("us_userFindable", false));
            CheckBoxPreference privacyPublishProjectsInDachOnly = (CheckBoxPreference) findPreference("privacyPublishProjectsInDachOnly");
            if(privacyPublishProjectsInDachOnly != null)
                privacyPublishProjectsInDachOnly.setChecked(SyncManager.getInstance().getBooleanPref("us_privacyPublishProjectsInDachOnly", false));
            CheckBoxPreference privacyOnlyShowDachProjects = (CheckBoxPreference) findPreference("privacyOnlyShowDachProjects");
            if(privacyOnlyShowDachProjects != null)
                privacyOnlyShowDachProjects.setChecked(SyncManager.getInstance().getBooleanPref("us_privacyOnlyShowDachProjects", false));
        } catch(Exception ignore){
        
        }
        
    }
    
    
    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        PreferenceManager preferenceManager = getPreferenceManager();
        // The manager is created by the superclass's onCreate, so calling this earlier fails with
        // this message.
        if(preferenceManager == null)
            throw new RuntimeException("This should be called after super.onCreate.");
        
        Context context = requireContext();
        
        // While this flag is set, edits made during inflation and attachment, such as default
        // values, collect in the manager's shared editor instead of being committed one by one.
        preferenceManager.mNoCommit = true;
        PreferenceInflater preferenceInflater = new PreferenceInflater(context, preferenceManager);
        
        // The hierarchy is built by hand from R.xml.preferences_online, so the manager flags
        // around it are handled here as well.
        XmlResourceParser parser = context.getResources().getXml(R.xml.preferences_online);
        PreferenceGroup screenOrGroup = null;
        try
        {
            // With a null root the inflater returns the XML's root element; the cast below
            // requires it to be a PreferenceScreen, otherwise a ClassCastException is thrown.
            screenOrGroup = (PreferenceGroup) preferenceInflater.inflate(parser, null);
        }
        finally
        {
            // Closed in finally so the parser is released even when inflation throws.
            parser.close();
        }
        
        PreferenceScreen preferenceScreen = (PreferenceScreen) screenOrGroup;
        
        Preference preference = preferenceScreen;
        // Attaching the root lets every entry read and persist values through the manager;
        // defaults written now go into the deferred editor.
        preference.onAttachedToHierarchy(preferenceManager);
        SharedPreferences.Editor editor = preferenceManager.mEditor;
        // The collected edits are written once, then the flag is cleared so later edits commit
        // normally.
        if(editor != null)
            editor.apply();
        preferenceManager.mNoCommit = false;
            
        if(rootKey != null)
        {
            // A key that does not exist yields null, which also fails the instanceof test, so a
            // missing key throws the same IllegalArgumentException as a non-screen entry.
            preference = preferenceScreen.findPreference(rootKey);
            if(preference instanceof PreferenceScreen)
            {
                preferenceScreen = (PreferenceScreen) preference;
            }
            else
            {
                throw new IllegalArgumentException("Preference object with key " + rootKey + " is not a PreferenceScreen");
            }
        }
        
        // From here on findPreference searches only this screen, so entries outside it come back
        // null and their setup below is skipped by the null checks.
        setPreferenceScreen(preferenceScreen);
        subScreenOpen = false;
        
        if(initialScreenKey != null)
        {
            if("mapSettings".equals(initialScreenKey))
            {
                PreferenceScreen mapSettings = (PreferenceScreen) findPreference("mapSettings");
                // Replacing the screen means every lookup below runs against the map sub-screen
                // only.
                setPreferenceScreen(mapSettings);
            }
        }
        
        Preference mapSetHome = findPreference("mapSetHome");
        if(mapSetHome != null)
        {
            // Many entries share SettingsPreferenceListener; they are told apart only by the
            // integer passed with this fragment.
            mapSetHome.setOnPreferenceClickListener(new SettingsPreferenceListener(this, 0));
        }
        
        Preference backupInfo = findPreference("backupInfo");
        if(backupInfo != null)
        {
            backupInfo.setOnPreferenceClickListener(new SettingsPreferenceListener(this, 4));
        }
        
        Preference backupState = findPreference("backupState");
        if(backupState != null)
        {
            // The summary is filled once at creation, using the hosting activity as Context for
            // the format string.
            updateBackupStateSummary(getActivity(), backupState);
            // This listener also receives the entry itself along with the fragment and code 2.
            backupState.setOnPreferenceClickListener(new SyncPreferenceListener(this, backupState, 2));
        }
        
        Preference userAccountSettings = findPreference("userAccountSettings");
        if(userAccountSettings != null)
        {
            // Summaries show the current user's username here and the e-mail address below.
            userAccountSettings.setSummary(SyncManager.getInstance().getCurrentUser().getUsername());
        }
        
        Preference userAccountSettingsSetMail = findPreference("userAccountSettingsSetMail");
        if(userAccountSettingsSetMail != null)
        {
            userAccountSettingsSetMail.setSummary(SyncManager.getInstance().getCurrentUser().getEmail());
        }
        
        Preference userAccountLogout = findPreference("userAccountLogout");
        if(userAccountLogout != null)
        {
            userAccountLogout.setOnPreferenceClickListener(new SettingsPreferenceListener(this, 10));
        }
        
        Preference userAccountSettingsPassword = findPreference("userAccountSettingsPassword");
        if(userAccountSettingsPassword != null)
        {
            userAccountSettingsPassword.setOnPreferenceClickListener(new SettingsPreferenceListener(this, 11));
        }
        
        Preference userAccountChangeUsername = findPreference("userAccountChangeUsername");
        if(userAccountChangeUsername != null)
        {
            userAccountChangeUsername.setOnPreferenceClickListener(new SettingsPreferenceListener(this, 12));
        }
        
        Preference userAccountSettingsSetMailAction = findPreference("userAccountSettingsSetMail");
        if(userAccountSettingsSetMailAction != null)
        {
            // Same key as the entry given the e-mail summary above; this lookup adds its click
            // listener with code 13.
            userAccountSettingsSetMailAction.setOnPreferenceClickListener(new SettingsPreferenceListener(this, 13));
        }
        
        Preference userAccountDelete = findPreference("userAccountDelete");
        if(userAccountDelete != null)
        {
            userAccountDelete.setOnPreferenceClickListener(new SettingsPreferenceListener(this, 14));
        }
        
        Preference infosContact = findPreference("infosContact");
        if(infosContact != null)
        {
            infosContact.setOnPreferenceClickListener(new SettingsPreferenceListener(this, 15));
        }
        Preference infosFaq = findPreference("infosFaq");
        if(infosFaq != null)
        {
            infosFaq.setOnPreferenceClickListener(new SettingsPreferenceListener(this, 16));
        }
        
        Preference supporterState = findPreference("supporterState");
        if(supporterState != null)
        {
            // Branches are checked in order: the premium flag or a pending purchase wins over
            // isSubscribed, which wins over isSubscriptionPremium; only when all are false is the
            // not-supporter text shown.
            if(SyncManager.getInstance().isPaypalPremium() || SyncManager.getInstance().isPurchasePending())
            {
                supporterState.setTitle(R.string.preference_supporter_state_payment_pending);
                supporterState.setSummary(R.string.preference_supporter_state_payment_pending_summary);
            }
            else if(SyncManager.getInstance().isSubscribed())
            {
                supporterState.setTitle(R.string.preference_supporter_state_yes);
                // Starts empty, so with no expiry the summary is just the general supporter text.
                String expiryDate = "";
                Long exp = null;
                // only one-time purchases have an expiry date to show
                if(SyncManager.getInstance().isSubscribed() && !SyncManager.getInstance().getBooleanPref("us_sub", false))
                {
                    // An expiry is shown only for a non-recurring purchase ("us_sub" false), a SKU
                    // starting with "once_" and a non-zero "us_exp"; a missing SKU reads as "" and
                    // fails the prefix test, leaving exp null.
                    String sku = SyncManager.getInstance().getStringPref("us_sku", "");
                    // The stored expiry is treated as seconds and scaled to milliseconds, for
                    // example 86,400 becomes 86,400,000.
                    if(sku != null && sku.startsWith("once_"))
                        if(SyncManager.getInstance().getLongPref(0, "us_exp") != 0L)
                            exp = SyncManager.getInstance().getLongPref(0, "us_exp") * 1000L;
                    
                }
                
                if(exp != null)
                {
                    try
                    {
                        // Timestamp and Date both take milliseconds, so this conversion keeps exp
                        // unchanged.
                        Date date = new Date((new Timestamp(exp)).getTime());
                        // isMonthFirst picks which date-only pattern resource is used;
                        // Locale.GERMANY fixes the formatting locale regardless of device
                        // language.
                        SimpleDateFormat dt1 = new SimpleDateFormat(
                                getString(AppUtils.getInstance().isMonthFirst()
                                  ? R.string.date_format_date_only_month_first
                                  : R.string.date_format_date_only),
                                Locale.GERMANY);
                        String expiryDateStr = dt1.format(date);
                        // The formatted date is inserted into the expiry template, which is placed
                        // in front of the general summary below.
                        expiryDate = expiryDate +
                                String.format(getString(R.string.preference_supporter_state_yes_summary_expiry), expiryDateStr);
                        
                    }
                    catch(Exception ex)
                    {
                        // A formatting failure is logged, and the summary falls back to the
                        // general supporter text alone.
                        AppResourceHolder.getInstance().logException(ex);
                    }
                }
                
                // The result is the expiry text, possibly empty, followed by the general supporter
                // summary.
                expiryDate = StringBuilderHelper.newBuilder(expiryDate)
                                                .append(getString(R.string.preference_supporter_state_yes_summary))
                                                .toString();
                supporterState.setSummary(expiryDate);
            }
            else if(SyncManager.getInstance().isSubscriptionPremium())
            {
                // Reached when isSubscribed is false but isSubscriptionPremium is true, which
                // shows the paused strings.
                supporterState.setTitle(R.string.preference_supporter_state_subscription_paused);
                supporterState.setSummary(R.string.preference_supporter_state_subscription_paused_summary);
            }
            else
            {
                supporterState.setTitle(R.string.preference_supporter_state_no);
                supporterState.setSummary(R.string.preference_supporter_state_no_summary);
            }
            
            // The click listener with code 1 is attached whichever branch set the texts.
            supporterState.setOnPreferenceClickListener(new SettingsPreferenceListener(this, 1));
        }
        
        CheckBoxPreference showAds = (CheckBoxPreference) findPreference("showAds");
        if(showAds != null)
        {
            // For subscribers the stored "us_showAds" flag decides, defaulting to unchecked.
            showAds.setChecked(!SyncManager.getInstance().isSubscribed() || SyncManager.getInstance().getBooleanPref("us_showAds", false)); // always checked for non supporters
            showAds.setOnPreferenceChangeListener(new SettingsPreferenceChangeListener(this, showAds, 0));
        }
        
        CheckBoxPreference mapSaveFilters = (CheckBoxPreference) findPreference("mapSaveFilters");
        if(mapSaveFilters != null)
        {
            mapSaveFilters.setChecked(SyncManager.getInstance().getBooleanPref("us_mapSaveFilters", false));
            // BooleanPreferenceChangeListener takes only the entry and a code, not this fragment.
            mapSaveFilters.setOnPreferenceChangeListener(new BooleanPreferenceChangeListener(mapSaveFilters, 0));
        }
        CheckBoxPreference mapUseAndFilter = (CheckBoxPreference) findPreference("mapUseAndFilter");
        if(mapUseAndFilter != null)
        {
            mapUseAndFilter.setChecked(SyncManager.getInstance().getBooleanPref("us_mapUseAndFilter", false));
            mapUseAndFilter.setOnPreferenceChangeListener(new BooleanPreferenceChangeListener(mapUseAndFilter, 1));
        }
        
        CheckBoxPreference newsletterSubscriptionStatus = (CheckBoxPreference) findPreference("newsletterSubscriptionStatus");
        if(newsletterSubscriptionStatus != null)
        {
            newsletterSubscriptionStatus.setChecked(SyncManager.getInstance().getBooleanPref("us_newsletterSubscriptionStatus", false));
            newsletterSubscriptionStatus.setOnPreferenceChangeListener(new SettingsPreferenceChangeListener(this, newsletterSubscriptionStatus, 1));
        }
        
        chatPermissionPreference = findPreference("userChatable");
        if(chatPermissionPreference != null)
        {
            // ListPreference holds string values, so the stored int, default 0, is turned into its
            // decimal text, for example 3 becomes "3", which must match an entry value to be
            // selected.
            chatPermissionPreference.setValue(String.valueOf(SyncManager.getInstance().getIntPref(0, "us_userChatable")));
            updateChatPermissionSummary();
            // The same SettingsPreferenceListener class serves as a change listener here, with
            // code 2.
            chatPermissionPreference.setOnPreferenceChangeListener(new SettingsPreferenceListener(this, 2));
        }
        
        Preference chatBlockedUsers = findPreference("chatBlockedUsers");
        if(chatBlockedUsers != null)
        {
            chatBlockedUsers.setOnPreferenceClickListener(new SettingsPreferenceListener(this, 3));
        }
        
        PreferenceCategory publishSettings = (PreferenceCategory) findPreference("publishSettings");
        if(publishSettings != null)
        {
            // Hidden only when all five tests hold: non-German app, country not AT, CH or DE, and
            // both DACH privacy flags off. A non-German app with country "FR" and both flags off
            // hides it; with either flag on it stays visible. A never-stored country reads as "--"
            // and counts as outside DACH.
            if(!AppUtils.getInstance().isGerman() && !"AT".equals(SyncManager.getInstance().getStringPref("us_country", "--")) && !"CH".equals(SyncManager.getInstance().getStringPref("us_country", "--")) && !"DE".equals(SyncManager.getInstance().getStringPref("us_country", "--")) && !SyncManager.getInstance().getBooleanPref("us_privacyPublishProjectsInDachOnly", false) && !SyncManager.getInstance().getBooleanPref("us_privacyOnlyShowDachProjects", false))
                publishSettings.setVisible(false);
            else
                publishSettings.setVisible(true);
        }
        
        CheckBoxPreference privacyPublishProjectsInDachOnly = (CheckBoxPreference) findPreference("privacyPublishProjectsInDachOnly");
        if(privacyPublishProjectsInDachOnly != null)
        {
            // These two flags also feed the visibility test of the category above.
            privacyPublishProjectsInDachOnly.setChecked(SyncManager.getInstance().getBooleanPref("us_privacyPublishProjectsInDachOnly", false));
            privacyPublishProjectsInDachOnly.setOnPreferenceChangeListener(new SettingsPreferenceChangeListener(this, privacyPublishProjectsInDachOnly, 2));
        }
        
        CheckBoxPreference privacyOnlyShowDachProjects = (CheckBoxPreference) findPreference("privacyOnlyShowDachProjects");
        if(privacyOnlyShowDachProjects != null)
        {
            privacyOnlyShowDachProjects.setChecked(SyncManager.getInstance().getBooleanPref("us_privacyOnlyShowDachProjects", false));
            privacyOnlyShowDachProjects.setOnPreferenceChangeListener(new SettingsPreferenceChangeListener(this, privacyOnlyShowDachProjects, 3));
        }
        
        
        CheckBoxPreference userFindable = (CheckBoxPreference) findPreference("userFindable");
        if(userFindable != null)
        {
            userFindable.setChecked(SyncManager.getInstance().getBooleanPref("us_userFindable", false));
            userFindable.setOnPreferenceChangeListener(new SettingsPreferenceChangeListener(this, userFindable, 4));
        }
        
        CountryPickerPreference country = (CountryPickerPreference) findPreference("country");
        if(country != null)
        {
            // The list is created when absent before this fragment is added to it.
            if(country.listeners == null)
                country.listeners = new ArrayList<>();
            country.listeners.add(this);
        }
        
        // Looks up the key carrying the "us_" prefix; when the displayed screen has such an entry,
        // an EntityConfig built with 11 becomes its change listener.
        CheckBoxPreference mexUseAndFilter = (CheckBoxPreference) findPreference("us_mapUseAndFilter");
        if(mexUseAndFilter != null)
        {
            mexUseAndFilter.setOnPreferenceChangeListener(new EntityConfig(11));
        }
        
        Preference sendbugreport = findPreference("infosSendBugReport");
        if(sendbugreport != null)
        {
            sendbugreport.setOnPreferenceClickListener(new SettingsPreferenceListener(this, 5));
        }
        
        Preference disableBatteryOptimization = findPreference("disableBatteryOptimization");
        if(disableBatteryOptimization != null)
        {
            // The battery-optimization query is only used from API 23 (M); older versions hide the
            // entry below.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                try
                {
                    // Already exempt devices have nothing to change, so the entry is hidden;
                    // otherwise clicking it runs the sync listener with code 0.
                    if(AppUtils.getInstance().isIgnoringBatteryOptimizations(getActivity()))
                        disableBatteryOptimization.setVisible(false);
                    else
                        disableBatteryOptimization.setOnPreferenceClickListener(new SyncPreferenceListener(this, disableBatteryOptimization, 0));
                    
                }
                catch(Exception ex)
                {
                    // If the query throws, the entry is hidden and the exception is logged.
                    disableBatteryOptimization.setVisible(false);
                    AppResourceHolder.getInstance().logException(ex);
                }
            }
            else
            {
                disableBatteryOptimization.setVisible(false);
            }
            
        }
        
        Preference integriyCheck = findPreference("infosIntegrityCheck");
        if(integriyCheck != null)
        {
            // This listener is given the backupState entry looked up earlier, which is null when
            // that key is not on the displayed screen, together with code 1.
            integriyCheck.setOnPreferenceClickListener(new SyncPreferenceListener(this, backupState, 1));
        }
        
        PreferenceCategory debugCategory = (PreferenceCategory)findPreference("debugOnlyMenu");
        if(debugCategory != null)
        {
            // Hidden on every build of the screen, with no condition.
            debugCategory.setVisible(false);
        }
        
        Preference sampleBillingData = findPreference("debugConsumePurchase");
        if(sampleBillingData != null)
        {
            // Hidden on every build of the screen, with no condition.
            sampleBillingData.setVisible(false);
        }
        
        Preference infosAbout = findPreference("infosAbout");
        if(infosAbout != null)
        {
            infosAbout.setOnPreferenceClickListener(new SettingsPreferenceListener(this, 6));
        }
        Preference infosTermsofUse = findPreference("infosTermsofUse");
        if(infosTermsofUse != null)
        {
            infosTermsofUse.setOnPreferenceClickListener(new SettingsPreferenceListener(this, 7));
        }
        Preference infosPrivacyPolicy = findPreference("infosPrivacyPolicy");
        if(infosPrivacyPolicy != null)
        {
            infosPrivacyPolicy.setOnPreferenceClickListener(new SettingsPreferenceListener(this, 8));
        }
        
        Preference showIntro = findPreference("infosShowAppIntro");
        if(showIntro != null)
        {
            // Compared exactly with "DE", case-sensitive; other languages hide the entry, though
            // its click listener is still attached.
            if(!"DE".equals(AppUtils.getInstance().getLanguageCode()))
            {
                showIntro.setVisible(false);
            }
            
            showIntro.setOnPreferenceClickListener(new SettingsPreferenceListener(this, 9));
        }
        
        
        CheckBoxPreference mergeNotificationsInOverview = (CheckBoxPreference) findPreference("mergeNotificationsInOverview");
        if(mergeNotificationsInOverview != null)
        {
            // Unlike most flags here, this one defaults to checked when nothing is stored.
            mergeNotificationsInOverview.setChecked(SyncManager.getInstance().getBooleanPref("us_mergeNotificationsInOverview", true));
            mergeNotificationsInOverview.setOnPreferenceChangeListener(new BooleanPreferenceChangeListener(mergeNotificationsInOverview, 2));
        }
        Preference notificationsQuietTimeBegin = findPreference("notificationQuietTimeBegin");
        if(notificationsQuietTimeBegin != null)
        {
            // These keys have no "us_" prefix; when nothing is stored the summaries show "00:00"
            // and "08:00".
            notificationsQuietTimeBegin.setSummary(SyncManager.getInstance().getStringPref("notificationQuietTimeBegin", "00:00"));
            // Each time listener receives the entry it belongs to, with code 0 for the begin time
            // and 1 for the end time.
            notificationsQuietTimeBegin.setOnPreferenceClickListener(new TimePreferenceListener(this, notificationsQuietTimeBegin, 0));
        }
        Preference notificationsQuietTimeEnd = findPreference("notificationQuietTimeEnd");
        if(notificationsQuietTimeEnd != null)
        {
            notificationsQuietTimeEnd.setSummary(SyncManager.getInstance().getStringPref("notificationQuietTimeEnd", "08:00"));
            notificationsQuietTimeEnd.setOnPreferenceClickListener(new TimePreferenceListener(this, notificationsQuietTimeEnd, 1));
        }
        
        CheckBoxPreference notifyOnBaskets = (CheckBoxPreference) findPreference("fabricsMarketNotifyEnable");
        if(notifyOnBaskets != null)
        {
            notifyOnBaskets.setChecked(SyncManager.getInstance().getBooleanPref("us_fabricsMarketNotifyEnable", false));
            notifyOnBaskets.setOnPreferenceChangeListener(new BooleanPreferenceChangeListener(notifyOnBaskets, 3));
        }
        
        CheckBoxPreference PREF_USER_NOTIFICATION_SPONSORED = (CheckBoxPreference) findPreference("notificationSponsored");
        if(PREF_USER_NOTIFICATION_SPONSORED != null)
        {
            // For subscribers the stored flag decides and defaults to checked.
            PREF_USER_NOTIFICATION_SPONSORED.setChecked(!SyncManager.getInstance().isSubscribed() || SyncManager.getInstance().getBooleanPref("us_notificationSponsored", true)); // always checked for non supporters
            PREF_USER_NOTIFICATION_SPONSORED.setOnPreferenceChangeListener(new SettingsPreferenceChangeListener(this, PREF_USER_NOTIFICATION_SPONSORED, 5));
        }
        
        
        // hide map and newsletter settings for unsupported countries
        if(!AppUtils.getInstance().isSupportedCountry(SyncManager.getInstance().getStringPref("us_country", "--")))
        {
            // Runs last among the visibility steps; a never-stored country reads as "--" and goes
            // through the same check. Hiding only changes visibility and leaves stored values
            // untouched.
            Preference mapSettingsNpe = findPreference("mapSettings");
            if(mapSettingsNpe != null)
            {
                mapSettingsNpe.setVisible(false);
            }
            Preference newsletterNpe = findPreference("newsletterSettings");
            if(newsletterNpe != null)
            {
                newsletterNpe.setVisible(false);
            }
        }
    }
    
    public final void updateChatPermissionSummary()
    {
        try
        {
            // Integer.valueOf throws on a null or non-numeric value, which the catch below logs;
            // numbers outside 0 to 5 match no case and leave the summary unchanged.
            switch(Integer.valueOf(chatPermissionPreference.getValue()))
            {
                case 0:
                {
                    chatPermissionPreference.setSummary(getString(R.string.preference_chat_who_can_contact_me_desc_everybody));
                    break;
                }
                case 1:
                {
                    chatPermissionPreference.setSummary(getString(R.string.preference_chat_who_can_contact_me_desc_german));
                    break;
                }
                case 2:
                {
                    chatPermissionPreference.setSummary(getString(R.string.preference_chat_who_can_contact_me_desc_english));
                    break;
                }
                case 3:
                {
                    chatPermissionPreference.setSummary(getString(R.string.preference_chat_who_can_contact_me_desc_favored));
                    break;
                }
                case 4:
                {
                    chatPermissionPreference.setSummary(getString(R.string.preference_chat_who_can_contact_me_desc_nobody_new));
                    break;
                }
                case 5:
                {
                    chatPermissionPreference.setSummary(getString(R.string.preference_chat_who_can_contact_me_desc_nobody));
                    break;
                }
            }
        }
        catch(Exception ex)
        {
            // Logged only; the summary keeps whatever it showed before.
            AppResourceHolder.getInstance().logException(ex);
        }
    }
    
    @Override
    public final Fragment getFragment()
    {
        // Returns this object, so code holding it through an implemented interface can reach it as
        // a Fragment.
        return this;
    }
    
}
