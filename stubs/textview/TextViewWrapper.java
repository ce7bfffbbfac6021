// Stands in for the emoji library's helper attached to a text view (EmojiTextViewHelper), which
// keeps the view it serves.
package textview;

import android.widget.TextView;

public class TextViewWrapper {
    public final TextView textView;

    public TextViewWrapper(TextView textView) {
        this.textView = textView;
    }
}
