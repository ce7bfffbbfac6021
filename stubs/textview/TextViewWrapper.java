// Stands in for a library internal that the first commit names textview.TextViewWrapper.
package textview;

public class TextViewWrapper {
}
