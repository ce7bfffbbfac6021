// Stand-in for androidx.preference's PreferenceInflater (AAR only): builds the preferences of a
// settings XML; a tag names a class of androidx.preference or a full class name.
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;
import java.io.IOException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PreferenceInflater {

    private final Context mContext;

    public PreferenceInflater(Context context, PreferenceManager preferenceManager) {
        mContext = context;
    }

    public Preference inflate(XmlPullParser parser, PreferenceGroup root) {
        try {
            AttributeSet attrs = Xml.asAttributeSet(parser);
            int type;
            while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
                // skip to the root element
            }
            if (type != XmlPullParser.START_TAG) {
                throw new InflateException(parser.getPositionDescription() + ": No start tag found!");
            }
            // The XML's top element is added as a child of root here, while the library merges it
            // into root and inflates its children straight into root.
            Preference top = create(parser.getName(), attrs);
            if (root != null) {
                root.addPreference(top);
            }
            inflateChildren(parser, top, attrs);
            return root != null ? root : top;
        } catch (XmlPullParserException | IOException e) {
            throw new InflateException(e.getMessage(), e);
        }
    }

    private void inflateChildren(XmlPullParser parser, Preference parent, AttributeSet attrs)
            throws XmlPullParserException, IOException {
        int depth = parser.getDepth();
        int type;
        while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
                && type != XmlPullParser.END_DOCUMENT) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            // Each tag is built as a class here, so the library's intent and extra tags fail as
            // missing classes.
            Preference child = create(parser.getName(), attrs);
            ((PreferenceGroup) parent).addPreference(child);
            inflateChildren(parser, child, attrs);
        }
    }

    private Preference create(String name, AttributeSet attrs) {
        String className = name.indexOf('.') < 0 ? "androidx.preference." + name : name;
        try {
            return (Preference) Class.forName(className).getConstructor(Context.class, AttributeSet.class)
                    .newInstance(mContext, attrs);
        } catch (ReflectiveOperationException e) {
            throw new InflateException(attrs.getPositionDescription() + ": Error inflating class " + className, e);
        }
    }
}
