/*
 * Declares the personal-data screen's calls and their replay strategies. The type-level
 * AddToEndSingleStrategy keeps the latest of each call, while the success message and the password
 * error are one-shot.
 */
package online.lanvavex.app.presentation.view;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import online.lanvavex.app.DataModels.PersonalData;
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo;

@StateStrategyType(AddToEndSingleStrategy.class)
public interface PersonalDataViewLK extends MvpView {

    void setupInput(String newPassword, String passwordConfirmation);

    void showPersonalData(PersonalData personalData);
    void showBonusesInfo(BrandingInfo brandingInfo);
    void showInvitationLink(String invitationLink);

    /**
     * This repeats the type-level strategy, so this annotation and the one on logout change
     * nothing as written.
     */
    @StateStrategyType(AddToEndSingleStrategy.class)
    void showPasswordChangingState(boolean isLoading);
    @StateStrategyType(OneExecutionStateStrategy.class)
    void showPasswordChangedSuccessfullyMessage();
    @StateStrategyType(OneExecutionStateStrategy.class)
    void showPasswordChangeError(@ErrorCode int errorCode, String errorMsg);
    @StateStrategyType(AddToEndSingleStrategy.class)
    void logout();

    /**
     * SOURCE retention drops this annotation from compiled classes, so nothing checks at runtime
     * that an errorCode is one of the four constants below. Those constants are implicitly public
     * static final ints.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ErrorCode {
        int PASSWORD_TOO_SHORT = 0;
        int PASSWORD_TOO_SIMPLE = 1;
        int PASSWORDS_DO_NOT_MATCH = 2;
        int RESULT_FAIL = 3;
    }
}
