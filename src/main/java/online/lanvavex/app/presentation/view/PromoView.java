/*
 * Declares the promo screen's view calls. Each one uses AddToEndSingleStrategy, so the view state
 * keeps only the latest call of each method for replay when a view reattaches.
 */
package online.lanvavex.app.presentation.view;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo;

public interface PromoView extends MvpView {

    @StateStrategyType(AddToEndSingleStrategy.class)
    void showPromoInstruction(BrandingInfo brandingInfo);

    @StateStrategyType(AddToEndSingleStrategy.class)
    void showPromoCode(String promoCode);

    @StateStrategyType(AddToEndSingleStrategy.class)
    void showShareDialog(String promoCode, int bonusesCount);

}
