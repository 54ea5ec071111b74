// Stand-in for VK SDK 1.x (com.vk.sdk), whose served build needs the support library: an access token; none is ever issued here.
package com.vk.sdk;

public class VKAccessToken {
    private VKAccessToken() {
    }
}
