/*
 * Dialog that asks the user to rate the app. It forwards the star rating, the feedback text and
 * the three button choices to RateAppPresenter. The presenter answers through RateAppView: it
 * shows or hides the feedback field, sends the user to the store page or an email to support, or
 * closes. Every exit path ends in close, which notifies the host activity through
 * RateAppInteractionListener and then dismisses the dialog.
 */
package online.lanvavex.app.presentation.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.transition.TransitionManager;

import online.lanvavex.app.Activities.LanvaVexMvpAppCompatDialogFragment;
import online.lanvavex.app.R;
import online.lanvavex.app.presentation.di.Injector;
import online.lanvavex.app.presentation.presenter.RateAppPresenter;
import online.lanvavex.app.presentation.view.RateAppView;

public class RateAppDialog extends LanvaVexMvpAppCompatDialogFragment implements RateAppView {
    public interface RateAppInteractionListener {
        void onComplete();
    }

    /**
     * Set in onAttach. close uses it, so it must not be called before the dialog is attached.
     */
    private RateAppInteractionListener mListener;
    public static String TAG = "RateAppDialog";

    RateAppPresenter mRateAppPresenter;
    private ConstraintSet mHighRateSet;
    private ConstraintSet mLowRateSet;
    private ConstraintLayout mConstraintLayout;

    RateAppPresenter providePresenter() {
        return Injector.getInstance().provideSessionComponent().getRateAppPresenter();
    }

    public static RateAppDialog newInstance() {
        return new RateAppDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireDialog works here because a DialogFragment creates its dialog before
        // onCreateView. Adjust-resize keeps the feedback field above the keyboard.
        requireDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = requireActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.rate_app_fragment, null);

        RatingBar ratingBar = view.findViewById(R.id.rating_bar);
        // The float rating is truncated to an int, so 3.5 stars are sent as 3.
        ratingBar.setOnRatingBarChangeListener((ratingBar1, rating, fromUser) -> mRateAppPresenter.onRatingChanged((int) rating));

        TextView feedbackText = view.findViewById(R.id.feedback_text);
        feedbackText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every keystroke sends the whole current text, so the presenter always holds the
                // latest feedback.
                mRateAppPresenter.onFeedbackMessageChanged(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        mConstraintLayout = view.findViewById(R.id.view_container);
        // Both sets are cloned from the layout as inflated. The high-rate set keeps that original
        // state, and the low-rate set differs only in making the feedback field visible.
        mHighRateSet = new ConstraintSet();
        mHighRateSet.clone(mConstraintLayout);

        mLowRateSet = new ConstraintSet();
        mLowRateSet.clone(mConstraintLayout);
        mLowRateSet.setVisibility(R.id.feedback_text, View.VISIBLE);


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireActivity());
        alertDialogBuilder.setView(view);
        // Each button only reports the choice. The presenter decides whether to redirect, remember
        // the answer or close.
        alertDialogBuilder.setPositiveButton(R.string.rate_button_label, ((dialogInterface, i) -> mRateAppPresenter.onRateClick()));
        alertDialogBuilder.setNeutralButton(R.string.never_ask_button_label, ((dialogInterface, i) -> mRateAppPresenter.onNeverAskClick()));
        alertDialogBuilder.setNegativeButton(R.string.later_button_label, ((dialogInterface, i) -> mRateAppPresenter.onLaterClick()));
        return alertDialogBuilder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws when the host does not implement RateAppInteractionListener, so close can later
        // call mListener without a null check.
        if (!(context instanceof RateAppInteractionListener)) {
            throw new RuntimeException(context.getClass().getSimpleName()
                    + " Parent activity must implement RateAppInteractionListener");
        }

        mListener = (RateAppInteractionListener) getActivity();
    }

    @Override
    public void onResume() {
        WindowManager.LayoutParams params = requireDialog().getWindow().getAttributes();
        // The dialog is stretched to full width on every resume. It is made non-cancelable, so the
        // user can leave only through the buttons, which all go through the presenter.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        requireDialog().getWindow().setAttributes(params);
        setCancelable(false);
        super.onResume();
    }

    @Override
    public void showFeedbackField(boolean isVisible) {
        // Starting a delayed transition before applying a set animates the feedback field
        // appearing or disappearing.
        TransitionManager.beginDelayedTransition(mConstraintLayout);

        if (isVisible) {
            mLowRateSet.applyTo(mConstraintLayout);
        } else {
            mHighRateSet.applyTo(mConstraintLayout);
        }
    }

    @Override
    public void redirectToAppPage() {
        // Points the market: scheme at this app's own package name.
        Uri uri = Uri.parse("market://details?id=" + this.requireContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // When no app handles the market: URI, the error is only logged. The finally block
            // still closes the dialog, so the user is never left stuck.
            Injector.getInstance().provideApplicationComponent().getAnalyticAggregator().logException(e, "Failed to open app rating page");
        } finally {
            close();
        }
    }

    @Override
    public void redirectToEmail(int rating, String feedback) {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            // Sends an email to the support address from resources with a fixed subject and the
            // user's feedback as the body. The rating argument is not used in the intent.
            intent.setData(Uri.parse("mailto:" + getString(R.string.supportEmail)));
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_rating_email_subject));
            intent.putExtra(Intent.EXTRA_TEXT, feedback);
            startActivity(Intent.createChooser(intent, getString(R.string.send_email_title)));
        } catch (SecurityException e) {
            Injector.getInstance().provideApplicationComponent().getAnalyticAggregator().logException(e, "Error when sending email to support");
        }

        // Runs after both success and a logged SecurityException, so the dialog always closes.
        close();
    }

    @Override
    public void close() {
        // The listener is notified before dismiss, so the host learns about completion while the
        // dialog is still attached.
        mListener.onComplete();
        this.dismiss();
    }
}
