/*
 * Declares the refueling screen's view calls and the int constants passed to them. The nested
 * @IntDef annotations have SOURCE retention, so they are dropped from compiled classes and serve
 * source-level checks such as lint's. Each method's @StateStrategyType picks how the view state
 * queues it. Screen states replace the whole queue, button and loading calls keep their latest
 * value, and alerts, exitRefueling and isShowRefueling are delivered once.
 */
package online.lanvavex.app.presentation.view;

import androidx.annotation.IntDef;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.SingleStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import online.lanvavex.app.DataModels.RefuelingInfo;

public interface RefuelingView extends MvpView {

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ButtonState.OPEN, ButtonState.CLOSE})
    @interface ButtonState {
        int OPEN = 0;
        int CLOSE = 1;
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({AlertCode.OPEN_CAR_FAILED,
            AlertCode.OPEN_CAR_SUCCESS,
            AlertCode.PARK_CAR_SUCCESS,
            AlertCode.PARK_CAR_FAILED,
            AlertCode.NO_ACTIVE_RENT})
    @interface AlertCode {
        int OPEN_CAR_FAILED = 0;
        int OPEN_CAR_SUCCESS = 1;
        int PARK_CAR_SUCCESS = 2;
        int PARK_CAR_FAILED = 3;
        int NO_ACTIVE_RENT = 4;
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({AlertType.DIALOG, AlertType.TOAST})
    @interface AlertType {
        int DIALOG = 0;
        int TOAST = 1;
    }

    @StateStrategyType(SingleStateStrategy.class)
    void showRefuelingProcess(RefuelingInfo refuelingInfo);

    @StateStrategyType(SingleStateStrategy.class)
    void showRefuelingNoNeed(RefuelingInfo refuelingInfo);

    @StateStrategyType(SingleStateStrategy.class)
    void showRefuelingError(String message);

    @StateStrategyType(AddToEndSingleStrategy.class)
    void setupOpenCloseButton(@ButtonState int buttonState);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void showAlert(String message);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void showAlert(@AlertCode int messageCode, @AlertType int alertType);

    @StateStrategyType(AddToEndSingleStrategy.class)
    void showLoading(boolean isShow);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void exitRefueling();

    @StateStrategyType(OneExecutionStateStrategy.class)
    void isShowRefueling(RefuelingInfo refuelingInfo);

}
