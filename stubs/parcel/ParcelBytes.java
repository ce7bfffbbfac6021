// Stands in for a library internal that the first commit names parcel.ParcelBytes.
package parcel;

public class ParcelBytes {
}
