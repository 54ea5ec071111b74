// Stand-in for VK SDK 1.x (com.vk.sdk), whose served build needs the support library: VK sign-in cannot be had here: the user is never logged in, and a login attempt comes back to the activity as cancelled.
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.wallet.AutoResolveHelper;
import com.vk.sdk.api.VKError;

public class VKSdk {
    /** The request code VK's authorization activity answers with. */
    private static final int VK_AUTHORIZATION_REQUEST_CODE = 10485;

    private VKSdk() {
    }

    public static boolean isLoggedIn() {
        return false;
    }

    /** The activity gets onActivityResult(VK's request code, RESULT_CANCELED, null). */
    public static void login(final Activity activity, String... scope) {
        // scope is ignored here; VK SDK asks the user for these rights at sign-in.
        AutoResolveHelper.deliverResult(activity, VK_AUTHORIZATION_REQUEST_CODE, Activity.RESULT_CANCELED, null);
    }

    /** Handles VK's authorization result (true) by reporting the cancelled login; other results are not VK's (false). */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
        if (requestCode != VK_AUTHORIZATION_REQUEST_CODE) {
            return false;
        }
        if (callback != null) {
            VKError error = new VKError(VKError.VK_CANCELED);
            error.errorMessage = "VK sign-in is not available";
            callback.onError(error);
        }
        return true;
    }
}
