// Stands in for the barcode library's writer interface as the first commit names it: encodes text
// as a barcode bit matrix of the given size.
package barcode.api;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;

import java.util.Map;

public interface CodeWriter {
    BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map hints);
}
