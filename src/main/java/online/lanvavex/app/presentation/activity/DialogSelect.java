/*
 * Shows a two-button confirmation dialog whose message, button labels, delegate and title choice
 * are all set by the static factory getDialogAlertAndroid. onCreateView inflates the layout once,
 * keeps it in the public view field, and wires each button to call the delegate and then dismiss.
 * An instance that was not built through the factory has no delegate, so it dismisses itself and
 * shows nothing.
 */
package online.lanvavex.app.presentation.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import online.lanvavex.app.Activities.LanvaVexDialogFragmentSupport;
import online.lanvavex.app.R;

public class DialogSelect extends LanvaVexDialogFragmentSupport {

    public interface DelegateDialogAndroid {
        void Success();
        void Cancel();
    }

    /**
     * The empty strings are defaults that the factory overwrites.
     */
    String mMsg = "";
    String mTextOk = "";
    String mTextCancel = "";

    boolean isChecked = false;
    DelegateDialogAndroid mDelegateAndroidDialog;
    public static DialogSelect getDialogAlertAndroid(String msg, String textOk, String textCancel,
                                                     DelegateDialogAndroid delegateAndroid, boolean enabled){
        DialogSelect obj = new DialogSelect();
        obj.mMsg = msg;
        obj.mTextOk = textOk;
        obj.mTextCancel = textCancel;
        obj.mDelegateAndroidDialog = delegateAndroid;
        // Chooses the title: true shows the "disabled" title string and false shows the "enabled"
        // one.
        obj.isChecked = enabled;
        return obj;
    }

    public View view = null;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Without a delegate the buttons would have nothing to call, so the dialog closes and no
        // view is created.
        if (mDelegateAndroidDialog == null) {
            dismiss();
            return null;
        }
        // Later calls return the same cached view, with its listeners already attached.
        if (view == null) {
            view = inflater.inflate(R.layout.dialog_select, container, false);
            TextView dialogOk = view.findViewById(R.id.dialog_ok);
            TextView dialogCancel = view.findViewById(R.id.dialog_cancel);

            TextView tvDialogMessage = view.findViewById(R.id.dialog_message_2);
            TextView titleDialog = view.findViewById(R.id.dialog_message);

            if(isChecked){
                titleDialog.setText(getString(R.string.title_dialog_select_disabled));
            } else {
                titleDialog.setText(getString(R.string.title_dialog_select_enabled));
            }



            // The message is wrapped in double quotes; for example, msg Lights is shown as
            // "Lights".
            tvDialogMessage.setText("\"" + mMsg + "\"");
            dialogOk.setText(mTextOk);
            dialogCancel.setText(mTextCancel);

            dialogOk.setOnClickListener(v -> {
                // The delegate runs before dismissal, and each button calls exactly one of Success
                // or Cancel.
                mDelegateAndroidDialog.Success();
                dismiss();
            });

            dialogCancel.setOnClickListener(v -> {
                mDelegateAndroidDialog.Cancel();
                dismiss();
            });


        }
        return view;
    }
}
