/*
 * Declares the region list's single view call, queued with AddToEndStrategy so every call is kept
 * and replayed in order.
 */
package online.lanvavex.app.presentation.view;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

public interface RegionSelectionView extends MvpView {

    @StateStrategyType(AddToEndStrategy.class)
    void initListRegion(boolean isShowPrivate);
}
