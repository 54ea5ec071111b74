// Stand-in for VK SDK 1.x (com.vk.sdk), whose served build needs the support library: result callback of VK operations.
package com.vk.sdk;

import com.vk.sdk.api.VKError;

public interface VKCallback<RESULT> {
    void onResult(RESULT res);

    void onError(VKError error);
}
