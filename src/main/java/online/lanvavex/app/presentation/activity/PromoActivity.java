/*
 * Screen that shows the user's promo code with instructions and lets the user share it.
 * PromoPresenter pushes the code, the branding-based instruction text and the share request
 * through PromoView. This class only renders them and forwards the share click back to the
 * presenter.
 */
package online.lanvavex.app.presentation.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import online.lanvavex.app.Activities.OrderCompleteActivity;
import online.lanvavex.app.Constants;
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo;
import online.lanvavex.app.R;
import online.lanvavex.app.TranslationTable;
import online.lanvavex.app.presentation.di.Injector;
import online.lanvavex.app.presentation.presenter.PromoPresenter;
import online.lanvavex.app.presentation.view.PromoView;

public class PromoActivity extends BaseLanvavexMvpActivity implements PromoView {
    PromoPresenter mPromoPresenter;

    TextView mPromoCodeText;
    TextView mPromoInstructionText;
    TextView shareButtonTextView;

    /**
     * The presenter comes from the session component rather than a screen-specific one, so this
     * activity has no component to destroy when it finishes.
     */
    PromoPresenter providePromoPresenter() {
        return Injector.getInstance().provideSessionComponent().getPromoPresenter();
    }

    @Override
    protected boolean getStartReceiver() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If shouldAbort reports true, the view fields stay null.
        if (shouldAbort()) return;
        setContentView(R.layout.activity_promo);
        Toolbar toolbar = findViewById(ru.maturcar.app.R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (getResources().getBoolean(R.bool.hidePromoIcon)) {
            findViewById(R.id.promo_image).setVisibility(View.GONE);
        }

        mPromoCodeText = findViewById(R.id.promo_code_text);
        mPromoInstructionText = findViewById(R.id.promo_instruction);
        shareButtonTextView = findViewById(R.id.share_promo_button);
        // The layout may not contain a share button, so the click handler is attached only when
        // the view exists.
        if (shareButtonTextView != null) {
            shareButtonTextView.setOnClickListener(v -> {
                mPromoPresenter.onShareClick();
            });
        }
    }

    @Override
    public void showPromoCode(String promoCode) {
        mPromoCodeText.setText(promoCode);
    }

    @Override
    public void showPromoInstruction(BrandingInfo brandingInfo) {
        // The instruction text is built from the branding by OrderCompleteActivity's companion
        // helper.
        mPromoInstructionText.setText(OrderCompleteActivity.Companion.getPromoCodeText(brandingInfo));
    }

    @Override
    public void showShareDialog(String message, int userBonus) {
        // The dialog gets the promo URL from Constants and the user's bonus. The instruction line
        // is then changed to the thank-you message right away, without waiting for the dialog
        // result.
        OrderCompleteActivity.Companion.showShareDialog(this, message, Constants.getPromoUrl(getResources()), userBonus);
        mPromoInstructionText.setText(TranslationTable.INSTANCE.getString(R.string.thanks_for_the_sharing_message));
    }
}
