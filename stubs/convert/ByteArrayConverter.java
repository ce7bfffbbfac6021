// Stands in for the image loader's converter of a byte array into the data a decoder reads.
package convert;

public interface ByteArrayConverter {
    Object wrapBuffer(byte[] bytes);

    Class getDataClass();
}
