package com.cybemex.supervpnfree;

import android.os.Bundle;

/**
 * Stub whose getInstance always returns null, so callers must not dereference the result.
 */
class FirebaseAnalytics {


    public static FirebaseAnalytics getInstance(MainActivity mainActivity) {
        // The Bundle is built but never passed anywhere.
        Bundle bundle = new Bundle();
        return null;
    }
}
