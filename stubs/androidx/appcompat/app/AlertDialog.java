// Stand-in for androidx.appcompat's AlertDialog and its Builder (AAR only), over the framework's
// android.app.AlertDialog.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context, resolveDialogTheme(context, 0));
    }

    /** The theme given, or else the context theme's alertDialogTheme. */
    public static int resolveDialogTheme(Context context, int resid) {
        // The top byte of a resource id is its package, so any real style id is returned
        // unchanged; 0 falls through to the theme lookup.
        if (((resid >>> 24) & 0x000000ff) >= 0x00000001) {
            return resid;
        }
        android.util.TypedValue outValue = new android.util.TypedValue();
        // This reads the platform's alertDialogTheme attribute, not appcompat's own one that the
        // library reads, so a theme that sets only appcompat's attribute has no effect here.
        context.getTheme().resolveAttribute(android.R.attr.alertDialogTheme, outValue, true);
        return outValue.resourceId;
    }

    public static class Builder {

        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private View mView;
        private final CharSequence[] mButtonTexts = new CharSequence[3];
        private final DialogInterface.OnClickListener[] mButtonListeners = new DialogInterface.OnClickListener[3];
        private boolean mCancelable = true;
        private CharSequence[] mItems;
        private int mCheckedItem = -1;
        private DialogInterface.OnClickListener mItemListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(int titleId) {
            return setTitle(mContext.getText(titleId));
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(mContext.getText(messageId));
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(mContext.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return button(0, text, listener);
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(mContext.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return button(1, text, listener);
        }

        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            return setNeutralButton(mContext.getText(textId), listener);
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return button(2, text, listener);
        }

        private Builder button(int index, CharSequence text, DialogInterface.OnClickListener listener) {
            mButtonTexts[index] = text;
            mButtonListeners[index] = listener;
            return this;
        }

        /**
         * A list of items of which one can be checked (checkedItem, or -1 for none); a tap checks
         * the item and hands its position to the listener, and the dialog stays open.
         */
        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            mItems = items;
            mCheckedItem = checkedItem;
            mItemListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(mContext);
            if (mTitle != null) {
                dialog.setTitle(mTitle);
            }
            if (mMessage != null) {
                dialog.setMessage(mMessage);
            }
            // When both a view and items are set, only the view is shown and the list is dropped,
            // whereas the library's dialog shows the list as well as the custom view.
            if (mView != null) {
                dialog.setView(mView);
            } else if (mItems != null) {
                dialog.setView(singleChoiceList(dialog));
            }
            int[] which = {BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL};
            for (int i = 0; i < 3; i++) {
                if (mButtonTexts[i] != null) {
                    dialog.setButton(which[i], mButtonTexts[i], mButtonListeners[i]);
                }
            }
            dialog.setCancelable(mCancelable);
            dialog.setCanceledOnTouchOutside(mCancelable);
            return dialog;
        }

        private android.widget.ListView singleChoiceList(final AlertDialog dialog) {
            android.widget.ListView list = new android.widget.ListView(mContext);
            list.setAdapter(new android.widget.ArrayAdapter<CharSequence>(mContext,
                    android.R.layout.simple_list_item_single_choice, mItems));
            list.setChoiceMode(android.widget.ListView.CHOICE_MODE_SINGLE);
            if (mCheckedItem >= 0) {
                list.setItemChecked(mCheckedItem, true);
            }
            final DialogInterface.OnClickListener listener = mItemListener;
            list.setOnItemClickListener((parent, view, position, id) -> {
                if (listener != null) {
                    listener.onClick(dialog, position);
                }
            });
            return list;
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
