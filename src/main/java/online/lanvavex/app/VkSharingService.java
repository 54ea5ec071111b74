/*
 * Opens the VK SDK share dialog, with a message and a link attachment, on the activity's support
 * fragment manager, which is captured at construction.
 */
package online.lanvavex.app;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.vk.sdk.api.VKError;
import com.vk.sdk.dialogs.VKShareDialogBuilder;

public class VkSharingService {

    private FragmentManager _FragmentManager;

    public VkSharingService(FragmentActivity activity) {
        _FragmentManager = activity.getSupportFragmentManager();
    }

    public void shareWithDialog(String attachmentLink, String message) {
        try {
            VKShareDialogBuilder builder = new VKShareDialogBuilder();
            builder.setText(message);
            // The same string is passed for both arguments of the link attachment.
            builder.setAttachmentLink(attachmentLink, attachmentLink);
            builder.setShareDialogListener(new VKShareDialogBuilder.VKShareDialogListener() {
                @Override
                public void onVkShareComplete(int postId) {
                }

                @Override
                public void onVkShareCancel() {
                }

                @Override
                public void onVkShareError(VKError error) {
                }
            });
            builder.show(_FragmentManager, "VK_SHARE_DIALOG");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
