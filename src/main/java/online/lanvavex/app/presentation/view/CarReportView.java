/*
 * Contract for the car report screen: reporting or cancelling a car condition, setting up and
 * refreshing the photo list by position, and toggling a no-photos message.
 */
package online.lanvavex.app.presentation.view;

import android.net.Uri;

import com.arellomobile.mvp.MvpView;

import java.util.List;

import online.lanvavex.app.DataModels.CarCondition;

public interface CarReportView
    extends MvpView {

  void reportCarProblems(CarCondition carCondition);
  void reportCancelCarProblems(CarCondition carCondition);
  void setUpPhotoList(List<Uri> paths);
  void updatePhotosList(int position);

  void showNoPhotosMessage(boolean needShow);
}
