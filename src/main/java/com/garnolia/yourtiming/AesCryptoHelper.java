package com.garnolia.yourtiming;

/**
 * Stand-in for the app's string decoder. The texts in res/values/strings.xml are opaque
 * placeholders (each one's value is its own name), and this helper decodes nothing:
 * decryptedstr returns the text it is given, unchanged.
 */
class AesCryptoHelper {
    /**
     * Created with the class, so getInstance never returns null and needs no lock.
     */
    private static final AesCryptoHelper mInstance = new AesCryptoHelper();

    static AesCryptoHelper getInstance() {
        return mInstance;
    }

    String decryptedstr(String str) {
        return str;
    }
}
