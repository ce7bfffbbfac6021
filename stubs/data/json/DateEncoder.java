// Stands in for the data-encoder library's date encoder of the JSON context: a Date is written as
// a UTC timestamp string with milliseconds.
package data.json;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.encoding.ScalarEncoder;
import app.encoding.ScalarWriter;

public final class DateEncoder implements ScalarEncoder {
    @Override
    public void encode(Object obj, Object scalarWriter) throws IOException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        ((ScalarWriter) scalarWriter).writeString(format.format((Date) obj));
    }
}
