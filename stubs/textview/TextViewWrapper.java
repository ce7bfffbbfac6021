// Stands in for the emoji library's helper attached to a text view (EmojiTextViewHelper); it
// does nothing here.
package textview;

import android.widget.TextView;

public class TextViewWrapper {

    public TextViewWrapper(TextView textView) {
    }
}
