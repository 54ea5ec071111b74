/*
 * Shows a full-screen, non-cancelable inspection dialog and reports the user's choice to the
 * InspectConditionHandler given through init. The dialog window is transparent and undimmed.
 * onCreateView builds the view and subscribes to the hosting MapActivity's subject to drive a
 * countdown label. It also wires the accept, fail and documents clicks to the handler. Resource
 * flags decide which accept button appears and how the documents subtitle is rendered and shown.
 * The subscription is held in a CompositeDisposable that onDestroyView clears, so each view
 * creation adds one subscription and each view destruction drops it.
 */
package online.lanvavex.app.InspectCar;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import io.reactivex.disposables.CompositeDisposable;

import online.lanvavex.app.Activities.LanvaVexDialogFragment;
import online.lanvavex.app.Activities.MapActivity;
import online.lanvavex.app.R;

public class InspectConditionFragment extends LanvaVexDialogFragment {
    private InspectConditionHandler mDelegate = null;
    private CompositeDisposable viewCreatedDisposable = new CompositeDisposable();
    private TextView timerInspect = null;

    public static InspectConditionFragment newInstance() {
        InspectConditionFragment f = new InspectConditionFragment();
        // The dialog is not cancelable, so back presses and outside touches do not close it;
        // within this class only the accept and fail buttons call dismiss.
        f.setCancelable(false);
        return f;
    }

    /**
     * Must be called before any button or the subtitle is tapped, because every listener calls the
     * handler without a null check.
     */
    public void init(InspectConditionHandler delegate) {
        mDelegate = delegate;
    }

    @NonNull
    @SuppressLint("CheckResult")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.inspect_condition_fragment, container, false);
        timerInspect = view.findViewById(R.id.timerInspect);
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.dimAmount = 0f;
            dialog.getWindow().setAttributes(layoutParams);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // The cast requires the host to be a MapActivity; keeping the subscription in
        // viewCreatedDisposable lets onDestroyView release it.
        viewCreatedDisposable.add(((MapActivity)requireActivity())
                .subject.subscribe(data -> {
                    // getView() is null until onCreateView returns and again after the view is
                    // destroyed, so emissions in those windows are dropped instead of touching a
                    // detached label.
                    if (getView() == null || timerInspect == null) return;
                    // type 0 shows the inspection countdown, anything else hides it
                    if(data.getType() == 0) {
                        timerInspect.setText(data.getTimer());
                    } else
                        timerInspect.setVisibility(View.GONE);
                }));

        ((TextView)view.findViewById(R.id.buttonInspectOk)).setTypeface(((TextView)view.findViewById(R.id.buttonInspectOk)).getTypeface(), Typeface.BOLD);
        ((TextView)view.findViewById(R.id.buttonInspectFail)).setTypeface(((TextView)view.findViewById(R.id.buttonInspectFail)).getTypeface(), Typeface.BOLD);

        // Both accept buttons share the same listener, so this flag only moves where accept is
        // offered.
        if(getResources().getBoolean(R.bool.inspectReverseButtons)) {
            view.findViewById(R.id.buttonInspectOk).setVisibility(View.GONE);
            view.findViewById(R.id.button_inspect_ok_top).setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.buttonInspectOk).setOnClickListener(
                (View v) -> {
                    dismiss();
                    mDelegate.OnAccept();
                });
        view.findViewById(R.id.button_inspect_ok_top).setOnClickListener(
                (View v) -> {
                    dismiss();
                    mDelegate.OnAccept();
                });

        TextView mSubtitleTv = view.findViewById(R.id.subtitle3);
        // The format string receives opening bold and colored font tags and the matching closing
        // tags as its two arguments, which Html.fromHtml then renders.
        String secondSubtitle = String.format(
                getString(R.string.inspect_second_text),
                "<b><font color='" + getString(R.string.inspect_second_color) + "'>",
                "</font></b>");
        mSubtitleTv.setText(Html.fromHtml(secondSubtitle));

        // When this flag is set, the HTML text set above is replaced by a plain string with one
        // underlined range.
        if (getResources().getBoolean(R.bool.mangoo)) {
            SpannableString string = new SpannableString(getResources().getString(R.string.about_admission_act));
            // The range is fixed, so editing that string resource moves the underline, and a
            // string shorter than 50 characters makes setSpan throw.
            string.setSpan(new UnderlineSpan(), 31, 50, 0);
            mSubtitleTv.setText(string);
        }

        mSubtitleTv.setOnClickListener( v -> {
            mDelegate.OpenDocumentsDialog();
        });

        // The click listener is attached in either case; hiding the subtitle is what keeps the
        // documents dialog from being opened here.
        if(getResources().getBoolean(R.bool.inspect_dialog_show_documents))
            mSubtitleTv.setVisibility(View.VISIBLE);
        else
            mSubtitleTv.setVisibility(View.GONE);
        view.findViewById(R.id.buttonInspectFail).setOnClickListener((View v) -> {
                    dismiss();
                    mDelegate.OnFail();
                });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // requireDialog throws if the fragment has no dialog; the full-screen size is applied
        // again on every resume.
        Window window = requireDialog().getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature must be requested before content is set, which is why the title bar is
        // removed here and not in onCreateView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        // clear, unlike dispose, leaves the composite usable, so the subscription added on the
        // next onCreateView still takes effect.
        viewCreatedDisposable.clear();
        super.onDestroyView();
    }

    public interface InspectConditionHandler {
        void OpenDocumentsDialog();

        void OnAccept();

        void OnFail();
    }
}
