// Stands in for libphonenumber-android's Phonemetadata (only the members the project calls): the
// description of one kind of phone number by its national number pattern.
package io.michaelrocks.libphonenumber.android;

public final class Phonemetadata {
    private Phonemetadata() {
    }

    public static class PhoneNumberDesc {
        private String nationalNumberPattern = "";

        public String getNationalNumberPattern() {
            return nationalNumberPattern;
        }
    }
}
