package com.albevel.ambience;

/**
 * Stand-in for the app's key decoder, which is not part of this source. It ships no key and
 * decodes nothing: getSK64() gives an empty key and decrypt() hands the hidden text back as it is,
 * so the billing key stays hidden and no purchase signature verifies against it.
 */
public class Encdx {

    public static String getSK64() {
        return "";
    }

    public static String decrypt(String text, String key) {
        return text;
    }
}
