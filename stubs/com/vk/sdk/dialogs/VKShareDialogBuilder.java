// Stand-in for VK SDK 1.x (com.vk.sdk), whose served build needs the support library: sharing needs a VK session, which cannot be had here, so show() reports an error to the listener.
package com.vk.sdk.dialogs;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentManager;

import com.vk.sdk.api.VKError;

public class VKShareDialogBuilder {

    public interface VKShareDialogListener {
        void onVkShareComplete(int postId);

        void onVkShareCancel();

        void onVkShareError(VKError error);
    }

    private CharSequence text;
    private String linkTitle;
    private String linkUrl;
    private VKShareDialogListener listener;

    public VKShareDialogBuilder setText(CharSequence text) {
        this.text = text;
        return this;
    }

    public VKShareDialogBuilder setAttachmentLink(String linkTitle, String linkUrl) {
        this.linkTitle = linkTitle;
        this.linkUrl = linkUrl;
        return this;
    }

    public VKShareDialogBuilder setShareDialogListener(VKShareDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public void show(FragmentManager manager, String tag) {
        // manager and tag are ignored; VK SDK shows its share dialog through them.
        final VKShareDialogListener target = listener;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                VKError error = new VKError(VKError.VK_REQUEST_NOT_PREPARED);
                error.errorMessage = "VK sharing is not available: not logged in";
                target.onVkShareError(error);
            }
        });
    }
}
