// Stands in for the text-direction library's algorithm: 0 right-to-left, 1 left-to-right, 2 no
// strong direction in the first count characters.
package text;

public interface DirectionAlgorithm {
    int checkRtl(CharSequence text, int count);
}
