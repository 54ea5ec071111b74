/*
 * A full-screen dialog fragment with buttons for a rates page, terms of use and an agreement.
 * Callers set mTermUse and mAgreement before the dialog is shown; an empty value hides the
 * matching button. With is_any_brand true those two buttons open the set strings, and otherwise
 * they open fixed pages. The view is inflated once and reused.
 */
package online.lanvavex.app.carRejection;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import online.lanvavex.app.R;
import online.lanvavex.app.ShowUrlService;

public class DialogDogovor extends AppCompatDialogFragment {
    public View view = null;
    public Activity activity;

    public DialogDogovor() {

    }

    public String license = "";
    public String mTermUse = "";
    public String mAgreement = "";

    // configure dialog and inflate custom layout
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.dialog_dogovor, container, false);
        }


        // When the fragment is hosted as a dialog, its window is made full-screen with a
        // transparent background.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // This button always opens the fixed rates page, whatever is_any_brand says, and it is
        // never hidden.
        TextView tvVersion = (TextView) view.findViewById(R.id.dogovor_btn);
        tvVersion.setOnClickListener((v) -> {
            ShowUrlService.showUrl(requireActivity(), "https://rentco.example/rates.html");
        });


        // Hidden when mTermUse is empty, but the listener is still attached below.
        if (mTermUse.isEmpty()) {
            view.findViewById(R.id.data_btn).setVisibility(View.GONE);
        }
        view.findViewById(R.id.data_btn).setOnClickListener((v) -> {
            if (requireContext().getResources().getBoolean(R.bool.is_any_brand)) {
                ShowUrlService.showUrl(requireActivity(), mTermUse);
            } else {
                ShowUrlService.showUrl(requireActivity(), "https://rentco.example/termuse.html");
            }
        });


        // mAgreement is read here, when the view is created, so set it before showing the dialog.
        if (mAgreement.isEmpty()) {
            view.findViewById(R.id.data_user).setVisibility(View.GONE);
        }

        view.findViewById(R.id.data_user).setOnClickListener((v) -> {
            if (requireActivity().getResources().getBoolean(R.bool.is_any_brand)) {
                ShowUrlService.showUrl(requireActivity(), mAgreement);
            } else {
                ShowUrlService.showUrl(requireActivity(), "https://rentco.example/agreement.html");
            }
        });

        view.findViewById(R.id.close_btn).setOnClickListener((v) -> {
            dismiss();
        });

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature is requested before any content is attached, as window features
        // require.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
