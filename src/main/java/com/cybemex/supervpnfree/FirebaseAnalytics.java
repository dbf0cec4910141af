/*
 * Placeholder type: getInstance ignores the activity it is given and returns null.
 */
package com.cybemex.supervpnfree;

class FirebaseAnalytics {


    public static FirebaseAnalytics getInstance(MainActivity mainActivity) {
        return null;
    }
}
