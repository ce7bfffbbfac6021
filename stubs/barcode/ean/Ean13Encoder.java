// Stands in for the barcode library's EAN-13 writer as the first commit names it; the encoding is
// done by zxing's EAN13Writer.
package barcode.ean;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import java.util.Map;

import barcode.api.CodeWriter;

public class Ean13Encoder implements CodeWriter {

    public Ean13Encoder(int kind) {
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map hints) {
        return new EAN13Writer().encode(contents, format, width, height, hints);
    }
}
