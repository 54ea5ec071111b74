/*
 * Collects a car condition report. The checkbox and comment callbacks write into one CarCondition,
 * and photo URIs build up in a list. The report and cancel actions hand that CarCondition to the
 * view.
 */
package online.lanvavex.app.presentation.presenter;

import android.net.Uri;

import com.arellomobile.mvp.MvpPresenter;

import java.util.ArrayList;
import java.util.List;

import online.lanvavex.app.DataModels.CarCondition;
import online.lanvavex.app.presentation.di.ActivityScope;
import online.lanvavex.app.presentation.view.CarReportView;

@ActivityScope
public class CarReportPresenter extends MvpPresenter<CarReportView> {

    private CarCondition mCarCondition;
    /**
     * This class only appends to the list, so getImageCount can only grow during the presenter's
     * life.
     */
    private List<Uri> mDamagePhotos;

    public CarReportPresenter() {
        mCarCondition = new CarCondition();
        mDamagePhotos = new ArrayList<>();
    }

    @Override
    protected void onFirstViewAttach() {
        super.onFirstViewAttach();
    }

    public void onAttach() {
        // Passes the list itself. The no-photos message is shown only when the list is empty;
        // onPictureTaken hides it later.
        getViewState().setUpPhotoList(mDamagePhotos);

        if (mDamagePhotos.isEmpty()) {
            getViewState().showNoPhotosMessage(true);
        }
    }

    public void onIsCarBodyDamagedChange(boolean bodyIsDamaged) {
        mCarCondition.setCarBodyIsDamaged(bodyIsDamaged);
    }

    public void onTireIsFlatChange(boolean tireIsFlat) {
        mCarCondition.setTireIsFlat(tireIsFlat);
    }

    public void onIsBrokenWindowChange(boolean brokenWindow) {
        mCarCondition.setBrokenWindow(brokenWindow);
    }

    public void onCarIsDirtyChange(boolean carIsDirty) {
        mCarCondition.setCarIsDirty(carIsDirty);
    }

    public void onCommentChange(String comment) {
        mCarCondition.setComment(comment);
    }

    public void onReportCarProblemsClick() {
        // The same mutable CarCondition is passed each time, with whatever the change callbacks
        // have set so far.
        getViewState().reportCarProblems(mCarCondition);
    }

    public void reportCancelCarProblems() {
        getViewState().reportCancelCarProblems(mCarCondition);
    }

    public void onPictureTaken(Uri uri) {
        mDamagePhotos.add(uri);
        // Reports the new total count, for example 3 after the third photo.
        getViewState().updatePhotosList(mDamagePhotos.size());
        getViewState().showNoPhotosMessage(false);
    }

    public int getImageCount() {
        return mDamagePhotos.size();
    }
}
