/*
 * Runs the refueling screen of a rental. The presenter supplies branding info and drives the
 * screen through RefuelingView callbacks, while button clicks go back to the presenter. onCreate
 * wires the views and builds two ConstraintSets from the same container. The process set keeps the
 * layout as prepared; the result set hides the card, PIN, fuel and action rows and packs the
 * message, phone and rules buttons into a chain. isShowRefueling picks the process or no-need
 * state, showRefuelingError switches to the result state, and alerts plus a loading dialog report
 * the outcomes of open/close and parking requests.
 */
package online.lanvavex.app.presentation.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.transition.TransitionManager;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import online.lanvavex.app.Constants;
import online.lanvavex.app.DataModels.RefuelingInfo;
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo;
import online.lanvavex.app.R;
import online.lanvavex.app.ShowUrlService;
import online.lanvavex.app.presentation.di.Injector;
import online.lanvavex.app.presentation.presenter.RefuelingPresenter;
import online.lanvavex.app.presentation.view.RefuelingView;
import online.lanvavex.app.widgets.RoundedProgressDialog;

public class RefuelingActivity extends BaseLanvavexMvpActivity implements RefuelingView {

    static {
        // A static initializer runs once when the class loads, before any instance inflates its
        // layout, so vector drawables referenced from resources work on every layout this screen
        // inflates.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public RefuelingActivity() {
    }

    /**
     * Assigned by RefuelingActivity$$PresentersBinder. onCreate reads it right after
     * super.onCreate, so it has to be bound by then.
     */
    RefuelingPresenter mRefuelingPresenter;

    /**
     * Called from the binder's providePresenter; the presenter comes from the injector's session
     * component.
     */
    RefuelingPresenter provideRefuelingPresenter() {
        return Injector.getInstance()
                .provideSessionComponent().getRefuelingPresenter();
    }

    RoundedProgressDialog mLoadingDialog;
    BrandingInfo brandingInfo;
    Button mShowRulesButton;
    Button mOpenCloseButton;
    Button mExitButton;
    Button mFinishFueling;
    Button mRefuelingPhone;

    TextView mCardNumber;
    TextView mPinCode;
    TextView mFuelType;
    TextView mNeedToRefuelLiters;
    TextView mRefuelingTitle;
    TextView mRefuelingMessageText;
    AppCompatImageView mRefuelingStateImage;

    ConstraintSet mRefuelingProcessConstraintSet;
    ConstraintSet mRefuelingResultConstraintSet;
    ConstraintLayout mRefuelingContentViewGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class asks to abort, nothing below runs, so no views, listeners or
        // constraint sets are set up.
        if (shouldAbort()) {
            return;
        }

        // Cached once. The phone button uses this copy, while the rules button re-reads branding
        // from the presenter at click time.
        brandingInfo = mRefuelingPresenter.getBrandingInfo();

        setContentView(R.layout.activity_refueling);

        setSupportActionBar((Toolbar) findViewById(ru.maturcar.app.R.id.toolbar));
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.refueling));

        mRefuelingStateImage = findViewById(R.id.refueling_state_image);
        mCardNumber = findViewById(R.id.card_number);
        mPinCode = findViewById(R.id.pin_code);
        mFuelType = findViewById(R.id.fuel_type);
        mNeedToRefuelLiters = findViewById(R.id.need_to_refill_liters);
        mRefuelingTitle = findViewById(R.id.refueling_title);

        mRefuelingPhone = findViewById(R.id.refueling_station_phone);

        mRefuelingMessageText = findViewById(R.id.refueling_message_text);
        mRefuelingMessageText.setMovementMethod(LinkMovementMethod.getInstance());

        mShowRulesButton = findViewById(R.id.show_refueling_rules);
        mOpenCloseButton = findViewById(R.id.open_close_car_button);
        mFinishFueling = findViewById(R.id.finish_fueling_button);

        String companyPhoneNumber = brandingInfo.getCompany().getPhoneNumber();
        // The phone button appears only when the resource flag is on and the number is neither
        // null nor empty; otherwise it keeps the visibility from the layout. This runs before the
        // constraint sets are cloned, so both sets capture the resulting visibility.
        if(getResources().getBoolean(R.bool.company_phone_in_refueling_window) && companyPhoneNumber != null && !companyPhoneNumber.isEmpty()) {
            mRefuelingPhone.setText(companyPhoneNumber);
            mRefuelingPhone.setVisibility(View.VISIBLE);
        }

        // Hiding the liters row here also happens before cloning, so applying the process set
        // later keeps the row hidden instead of bringing it back.
        if(!getResources().getBoolean(R.bool.is_show_count_fuel)) {
            mNeedToRefuelLiters.setVisibility(View.GONE);
            findViewById(R.id.need_to_refill_liters_label).setVisibility(View.GONE);
        }

        VectorDrawableCompat finishDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_done_24dp, this.getTheme());
        finishDrawable.setTint(ContextCompat.getColor(this, R.color.colorAccent));
        // The tinted check icon goes in the top slot, drawn above the button text.
        mFinishFueling.setCompoundDrawablesWithIntrinsicBounds(null, finishDrawable, null, null);

        mShowRulesButton.setOnClickListener(v -> {
            String refuelingRulesUrl = mRefuelingPresenter.getBrandingInfo().getLinks().getRefuelingRulesUrl();

            // If branding gives no rules link, the fallback is the server URL followed by
            // "/docs/refueling-rules".
            ShowUrlService.showUrl(RefuelingActivity.this, TextUtils.isEmpty(refuelingRulesUrl) ? Constants.getServerUrl() + "/docs/refueling-rules" : refuelingRulesUrl);
        });

        mRefuelingPhone.setOnClickListener(v -> {
            // ACTION_DIAL only opens the dialer with the number filled in; no call is placed. The
            // listener is attached even when the button stays hidden.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", brandingInfo.getCompany().getPhoneNumber(), null));
            startActivity(intent);
        });

        mExitButton = findViewById(R.id.exit_button);

        mOpenCloseButton.setOnClickListener(v -> mRefuelingPresenter.onOpenCloseClick());
        // Finish fueling and the exit button both route to the same presenter call.
        mFinishFueling.setOnClickListener(v -> mRefuelingPresenter.onExitClick());
        mExitButton.setOnClickListener(v -> mRefuelingPresenter.onExitClick());

        mRefuelingContentViewGroup = findViewById(R.id.refueling_process_container);

        mRefuelingProcessConstraintSet = new ConstraintSet();
        // clone snapshots the current constraints and visibility of every child, so later applyTo
        // calls restore exactly this state, including the phone and liters visibility chosen
        // above.
        mRefuelingProcessConstraintSet.clone(mRefuelingContentViewGroup);

        mRefuelingResultConstraintSet = new ConstraintSet();
        // The result set starts as a copy of the process set, so only the differences listed below
        // distinguish the two states.
        mRefuelingResultConstraintSet.clone(mRefuelingProcessConstraintSet);

        mRefuelingResultConstraintSet.setVisibility(R.id.card_number, View.GONE);
        mRefuelingResultConstraintSet.setVisibility(R.id.card_number_label, View.GONE);

        mRefuelingResultConstraintSet.setVisibility(R.id.pin_code, View.GONE);
        mRefuelingResultConstraintSet.setVisibility(R.id.pin_code_label, View.GONE);

        mRefuelingResultConstraintSet.setVisibility(R.id.fuel_type, View.GONE);
        mRefuelingResultConstraintSet.setVisibility(R.id.fuel_type_label, View.GONE);

        mRefuelingResultConstraintSet.setVisibility(R.id.need_to_refill_liters, View.GONE);
        mRefuelingResultConstraintSet.setVisibility(R.id.need_to_refill_liters_label, View.GONE);

        mRefuelingResultConstraintSet.setVisibility(R.id.open_close_car_button, View.GONE);

        mRefuelingResultConstraintSet.setVisibility(R.id.finish_fueling_button, View.GONE);
        mRefuelingResultConstraintSet.setVisibility(R.id.button_divider, View.GONE);

        mRefuelingResultConstraintSet.setVisibility(R.id.refueling_state_image, View.VISIBLE);

        mRefuelingResultConstraintSet.setVisibility(R.id.refueling_title, View.VISIBLE);

        mRefuelingResultConstraintSet.setVisibility(R.id.refueling_message_text, View.VISIBLE);
        // Packs the message, phone and rules views into one chain between the guideline's bottom
        // and the exit button's top; null means no chain weights.
        mRefuelingResultConstraintSet.createVerticalChain(R.id.guideline, ConstraintSet.BOTTOM, R.id.exit_button, ConstraintSet.TOP, new int[]{R.id.refueling_message_text, R.id.refueling_station_phone, R.id.show_refueling_rules}, null, ConstraintSet.CHAIN_PACKED);

        mRefuelingResultConstraintSet.setVisibility(R.id.exit_button, View.VISIBLE);
    }

    @Override
    protected boolean getStartReceiver() {
        return false;
    }

    @Override
    public void showAlert(String errorMessage) {
        // A null message falls back to the generic try-again text, so the dialog is never blank.
        if (errorMessage == null) {
            errorMessage = getString(R.string.please_try_again_later);
        }

        new AlertDialog.Builder(this)
                .setMessage(errorMessage)
                .setTitle(getString(R.string.app_name))
                .setPositiveButton("OK", null)
                .setCancelable(true)
                .create().show();
    }

    @Override
    public void showAlert(int code, int type) {
        // Maps an alert code to text. OPEN_CAR_FAILED and any unknown code share the generic
        // try-again text, and PARK_CAR_FAILED joins two strings with a space. A type of DIALOG
        // shows a dismissible dialog; every other type shows a long toast.
        String message;

        if(code == RefuelingView.AlertCode.OPEN_CAR_FAILED) {
            message = getString(R.string.please_try_again_later);
        }
        else if(code == RefuelingView.AlertCode.OPEN_CAR_SUCCESS) {
            message = getString(R.string.car_opened_success);
        }
        else if(code == RefuelingView.AlertCode.PARK_CAR_SUCCESS){
            message = getString(R.string.park_ok);
        }
        else if(code == RefuelingView.AlertCode.PARK_CAR_FAILED){
            message = getString(R.string.park_failed) + " " + getString(R.string.please_try_again_later);
        }
        else if(code == RefuelingView.AlertCode.NO_ACTIVE_RENT){
            message = getString(R.string.no_active_rent);
        }
        else{
            message = getString(R.string.please_try_again_later);
        }

        if (type == RefuelingView.AlertType.DIALOG) {
            new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setTitle(getString(R.string.app_name))
                    .setPositiveButton("OK", null)
                    .setCancelable(true)
                    .create().show();
        }
        else
        {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows or hides the loading dialog.
     */
    @Override
    public void showLoading(boolean show) {
        if (show) {
            Log.i("lanvavex", "Show loading");
            // The dialog is created lazily on the first show and reused after that.
            if (mLoadingDialog == null) {
                mLoadingDialog = new RoundedProgressDialog(this);
            }

            // Repeated show requests do not restack the dialog. Making it non-cancelable keeps the
            // user from dismissing it with back while a request runs.
            if (!mLoadingDialog.isShowing()) {
                mLoadingDialog.setMessage(getString(R.string.processing_request));
                mLoadingDialog.setCancelable(false);
                mLoadingDialog.show();
            }
        } else {
            Log.i("lanvavex", "Hide loading");
            // A hide request before any show finds no dialog and does nothing.
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        }
    }

    @Override
    public void showRefuelingProcess(RefuelingInfo refuelingInfo) {
        // Title and message are hidden while their content changes. The applyTo call below then
        // restores the visibility recorded in the process set.
        mRefuelingTitle.setVisibility(View.INVISIBLE);
        mRefuelingMessageText.setVisibility(View.INVISIBLE);

        mCardNumber.setText(refuelingInfo.mCardNumber);
        mPinCode.setText(refuelingInfo.mPinCode);
        mFuelType.setText(refuelingInfo.mFuelType);
        mNeedToRefuelLiters.setText(String.valueOf(refuelingInfo.mNeedToRefillLiters));
        // The default instruction text is HTML; a non-empty description from the refueling info
        // replaces it below.
        mRefuelingMessageText.setText(Html.fromHtml(getString(R.string.refueling_instruction)));

        mRefuelingProcessConstraintSet.applyTo(mRefuelingContentViewGroup);

        mRefuelingTitle.setText(R.string.instruction_refueling_label);

        if (!TextUtils.isEmpty(refuelingInfo.mDescription)) {
            mRefuelingMessageText.setText(Html.fromHtml(refuelingInfo.mDescription));
        }
    }

    @Override
    public void showRefuelingNoNeed(RefuelingInfo refuelingInfo) {
        mRefuelingTitle.setVisibility(View.INVISIBLE);
        mRefuelingMessageText.setVisibility(View.INVISIBLE);

        // Animates the image, text and constraint-set changes that follow in this call.
        TransitionManager.beginDelayedTransition(mRefuelingContentViewGroup);

        // Resource id 0 clears the image when the flag turns the icon off.
        if(getResources().getBoolean(R.bool.showNoRefuelIcon))
            mRefuelingStateImage.setImageResource(R.drawable.ic_cancel_rent);
        else
            mRefuelingStateImage.setImageResource(0);

        mRefuelingStateImage.setColorFilter(ContextCompat.getColor(this, R.color.negativeStateColor));

        mRefuelingTitle.setText(getString(R.string.refueling_not_needed_message));
        mRefuelingMessageText.setText(refuelingInfo.mMessage);

        mRefuelingResultConstraintSet.applyTo(mRefuelingContentViewGroup);

        // The result set makes the title visible, so it is hidden again after applyTo; in this
        // state only the message shows under the image.
        mRefuelingTitle.setVisibility(View.GONE);
    }

    @Override
    public void showRefuelingError(String errorMessage) {
        mRefuelingTitle.setVisibility(View.INVISIBLE);
        mRefuelingMessageText.setVisibility(View.INVISIBLE);

        mRefuelingStateImage.setImageResource(R.drawable.ic_error_outline);
        mRefuelingStateImage.setColorFilter(ContextCompat.getColor(this, R.color.negativeStateColor));

        mRefuelingTitle.setText(getString(R.string.something_went_wrong));
        mRefuelingMessageText.setText(errorMessage);

        mRefuelingResultConstraintSet.applyTo(mRefuelingContentViewGroup);
    }

    @Override
    public void setupOpenCloseButton(int buttonState) {
        // OPEN shows the open label with an open lock, and CLOSE shows the close label with a
        // closed lock. Any other value is logged and gets the close label while the previous icon
        // stays.
        switch (buttonState) {
            case RefuelingView.ButtonState.OPEN: {
                mOpenCloseButton.setText(getString(R.string.open_the_car_refueling));

                    VectorDrawableCompat openLockDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_lock_open, this.getTheme());
                    openLockDrawable.setTint(ContextCompat.getColor(this, R.color.colorAccent));
                    mOpenCloseButton.setCompoundDrawablesWithIntrinsicBounds(null, openLockDrawable, null, null);
                }

                break;
            case RefuelingView.ButtonState.CLOSE: {
                    mOpenCloseButton.setText(getString(R.string.close_the_car_refueling));

                    VectorDrawableCompat closeLockDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_lock_outline, this.getTheme());
                    closeLockDrawable.setTint(ContextCompat.getColor(this, R.color.colorAccent));

                    mOpenCloseButton.setCompoundDrawablesWithIntrinsicBounds(null, closeLockDrawable, null, null);
                }

                break;
            default: {
                Log.e("lanvavex", getClass().getSimpleName() + " Unexpected button state: " + buttonState);
                mOpenCloseButton.setText(getString(R.string.close_the_car_refueling));
            }
        }
    }

    @Override
    public void isShowRefueling(RefuelingInfo refuelingInfo) {
        // mIsSuccess chooses the state: true shows card, PIN and fuel details; false shows the
        // no-need result with the info's message.
        if (refuelingInfo.mIsSuccess) {
            showRefuelingProcess(refuelingInfo);
        } else {
            showRefuelingNoNeed(refuelingInfo);
        }
    }

    @Override
    public void exitRefueling() {
        finish();
    }
}
