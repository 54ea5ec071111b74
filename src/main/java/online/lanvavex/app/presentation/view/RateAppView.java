package online.lanvavex.app.presentation.view;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

/**
 * Declares the rating screen's view calls. The feedback field's visibility is kept as replayable
 * state. The two redirects and close use OneExecutionStateStrategy, so each is delivered once and
 * not repeated on reattach.
 */
public interface RateAppView extends MvpView {
    @StateStrategyType(AddToEndSingleStrategy.class)
    void showFeedbackField(boolean isNeedShow);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void redirectToAppPage();

    @StateStrategyType(OneExecutionStateStrategy.class)
    void redirectToEmail(int rating, String feedback);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void close();
}
