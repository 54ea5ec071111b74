/*
 * Declares the order-complete screen's calls. The type-level SkipStrategy covers each method,
 * except showOrderSummary, which AddToEndSingleStrategy keeps for replay.
 */
package online.lanvavex.app.presentation.view;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo;

@StateStrategyType(SkipStrategy.class)
public interface OrderCompleteView extends MvpView {
    void showPromoCode(String promoCode);
    @StateStrategyType(AddToEndSingleStrategy.class)
    void showOrderSummary();
    void setupBrandingData(BrandingInfo brandingInfo);

    void showRateAppDialog();
    void close();
}
