/*
 * Non-cancelable dialog fragment that hosts the password reset workflow. It inflates the layout
 * and keeps its two panels, input fields, send button and step counter in public fields. It hands
 * itself to ForgotPasswordClickListener and ForgotPasswordTextWatcher, which work on that shared
 * state. The step counter is set to 1 each time the view is created.
 */
package app.auth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import de.quasania.quasania.R;
import de.quasania.quasania.views.NoMultipleWhitespacesNoIllegalEditText;

import app.core.PreloadDefaults;
import app.log.AppResourceHolder;
import app.account2.SyncSession;
import app.sync.AppUtils;
import touch.DropdownTouchListener;

public class ForgotPasswordFragment extends DialogFragment implements PreloadDefaults {

    public static final int INITIAL_STEP = 0;

    public Button sendButton;
    public int step;
    public NoMultipleWhitespacesNoIllegalEditText mailOrUsernameField, confirmationCode1Field,
            confirmationCode2Field, confirmationCode3Field, newPasswordField, repeatPasswordField, birthdayField;
    public LinearLayout firstPanelLayout, secondPanelLayout;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                        final Bundle savedInstanceState) {
        // Initiate workflow
        View rootView = inflater.inflate(R.layout.fragment_forgot_password, container, false);

        // dialog window cannot be cancelled
        mCancelable = false;

        // The dialog may not exist yet at this point. An existing dialog is updated directly, and
        // the fragment flag above covers the case where there is none.
        if(mDialog != null) {
            mDialog.setCancelable(false);
        }

        // every reset workflow starts with the first step
        step = 1;

        // close the reset dialog
        rootView.findViewById(R.id.forgot_password_button_cancel)
                .setOnClickListener(new ForgotPasswordClickListener(this, 0));

        // next or confirmation of resetting password
        sendButton = rootView.findViewById(R.id.forgot_password_button_send);
        // Action 1 drives the send/next button and action 0 the cancel button. Both listeners
        // receive this fragment so they can reach the fields and step stored here.
        sendButton.setOnClickListener(new ForgotPasswordClickListener(this, 1));

        firstPanelLayout = rootView.findViewById(R.id.forgot_password_ll1);
        secondPanelLayout = rootView.findViewById(R.id.forgot_password_ll2);

        confirmationCode1Field = rootView.findViewById(R.id.forgot_password_confirmation_code1);
        confirmationCode2Field = rootView.findViewById(R.id.forgot_password_confirmation_code2);
        confirmationCode3Field = rootView.findViewById(R.id.forgot_password_confirmation_code3);
        newPasswordField = rootView.findViewById(R.id.forgot_password_pw1);
        repeatPasswordField = rootView.findViewById(R.id.forgot_password_pw2);
        mailOrUsernameField = rootView.findViewById(R.id.forgot_password_mail_or_username);

        birthdayField = rootView.findViewById(R.id.forgot_password_birthday);
        // Caps the birthday text at ten characters.
        birthdayField.setMaxLength(10);

        // Removing the key listener stops the keyboard from typing into the field, and its value
        // is left to the setup done by setupDateField below. A failure here is logged and the
        // setup continues.
        try { birthdayField.setKeyListener(null); } catch(Exception exc) { AppResourceHolder.getInstance().logException(exc); }

        // setup the date field
        AppUtils.getInstance().setupDateField(birthdayField, getActivity(), false, true, false,
                false, true);

        // the confirmation code is entered in three fields of three characters each
        confirmationCode1Field.setMaxLength(3);
        confirmationCode2Field.setMaxLength(3);
        confirmationCode3Field.setMaxLength(3);

        // Only the first two code fields get a watcher, with indices 0 and 1; the third field has
        // none.
        confirmationCode1Field.addTextChangedListener(new ForgotPasswordTextWatcher(this, 0));
        confirmationCode2Field.addTextChangedListener(new ForgotPasswordTextWatcher(this, 1));

        // touch handling on the whole dialog view
        rootView.setOnTouchListener(new DropdownTouchListener(2, this));

        // return the view to be shown in the workflow
        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Hands the application context to the login session each time the fragment resumes. Any
        // exception, such as getActivity() returning null, is swallowed so resuming goes on.
        try { SyncSession.getLoginSession().initContext(getActivity().getApplicationContext()); } catch(Exception exc) {}
    }
}
