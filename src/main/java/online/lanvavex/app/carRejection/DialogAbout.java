/*
 * A full-screen dialog fragment showing the app name and version, with buttons that open the user
 * agreement and privacy policy. Callers set mUserAgreement and mPrivacyPolice before the dialog is
 * shown, because onCreateView reads them and hides a button whose string is empty. When
 * is_any_brand is true the buttons open those strings; otherwise they open fixed pages. The
 * inflated view is cached in a field and reused by later onCreateView calls.
 */
package online.lanvavex.app.carRejection;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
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

public class DialogAbout extends AppCompatDialogFragment {
    /**
     * Inflated once and then kept, so listeners and visibility are applied again to the same view
     * on each onCreateView.
     */
    public View view = null;
    public Activity activity;
    /**
     * Must be set before the view is created; a later change does not show a button that was
     * already hidden.
     */
    public String mPrivacyPolice = "";
    public String mUserAgreement = "";

    public DialogAbout() {

    }

    // configure dialog and inflate custom layout
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.dialog_about, container, false);
        }

        // The font file is read from assets on every call.
        Typeface typeface = Typeface.createFromAsset(requireActivity().getAssets(), "fonts/Roboto-Light.ttf");

        // getDialog returns null when the fragment is not hosted as a dialog. When present, the
        // window fills the screen and its background is made transparent so only the layout draws.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        ((TextView) view.findViewById(R.id.dogovor_btn)).setTypeface(typeface);

        // Only the visibility depends on the string; the click listener is attached either way.
        if (mUserAgreement.isEmpty()) {
            view.findViewById(R.id.dogovor_btn).setVisibility(View.GONE);
        }
        view.findViewById(R.id.dogovor_btn).setOnClickListener((v) -> {
            if (requireActivity().getResources().getBoolean(R.bool.is_any_brand)) {
                ShowUrlService.showUrl(requireActivity(), mUserAgreement);
            } else {
                ShowUrlService.showUrl(requireActivity(), "https://rentco.example/termuse.html");
            }
        });

        TextView tvVersion = (TextView) view.findViewById(R.id.textView_version);
        // Looks up this app's own package. If the lookup fails, the version label keeps its layout
        // text.
        try {
            PackageInfo pInfo = requireContext().getPackageManager().getPackageInfo(requireContext().getPackageName(), 0);
            tvVersion.setText(getString(R.string.app_name) + " " + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        if (mPrivacyPolice.isEmpty()) {
            view.findViewById(R.id.privace_policy_btn).setVisibility(View.GONE);
        }
        view.findViewById(R.id.privace_policy_btn).setOnClickListener((v) -> {
            if (requireContext().getResources().getBoolean(R.bool.is_any_brand)) {
                ShowUrlService.showUrl(requireActivity(), mPrivacyPolice);
            } else {
                ShowUrlService.showUrl(requireActivity(), "https://rentco.example/privacy-policy-rus.html");
            }
        });

        ((TextView) view.findViewById(R.id.privace_policy_btn)).setTypeface(typeface);

        view.findViewById(R.id.close_btn).setOnClickListener((v) -> {
            dismiss();
        });

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title bar is removed here because window features must be requested before content
        // is attached to the window.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
