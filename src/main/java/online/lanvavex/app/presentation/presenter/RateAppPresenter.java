/*
 * Runs the rate-app prompt, where the chosen rating decides whether a feedback field shows and
 * where the rate click leads. Rate and never-ask both mark the app as rated through the
 * interactor, while later only closes the prompt.
 */
package online.lanvavex.app.presentation.presenter;

import com.arellomobile.mvp.MvpPresenter;

import online.lanvavex.app.domain.interactor.RateAppInteractor;
import online.lanvavex.app.presentation.view.RateAppView;

/**
 * Rate app presenter logic class.
 */

public class RateAppPresenter extends MvpPresenter<RateAppView> {
    /**
     * Ratings below this show the feedback field. For example, 4 shows the field and a rate click
     * emails 4 plus the feedback, while 5 opens the app page.
     */
    int mExpectedRating = 5;
    /**
     * This starts at 5, so a rate click with no rating change goes to the app page.
     */
    int mRating = 5;
    String mFeedBack = "";
    private RateAppInteractor mRateAppInteractor;

    public RateAppPresenter(RateAppInteractor rateAppInteractor) {
        this.mRateAppInteractor = rateAppInteractor;
    }

    public void onRatingChanged(int rating) {
        mRating = rating;
        if (rating < mExpectedRating) {
            getViewState().showFeedbackField(true);
        } else {
            getViewState().showFeedbackField(false);
        }
    }

    public void onFeedbackMessageChanged(String feedbackMessage) {
        mFeedBack = feedbackMessage;
    }

    public void onRateClick() {
        mRateAppInteractor.userRatedApp();

        if (mRating >= mExpectedRating) {
            getViewState().redirectToAppPage();
        } else {
            getViewState().redirectToEmail(mRating, mFeedBack);
        }
    }

    public void onLaterClick() {
        getViewState().close();
    }

    public void onNeverAskClick() {
        mRateAppInteractor.userRatedApp();
        getViewState().close();
    }
}
