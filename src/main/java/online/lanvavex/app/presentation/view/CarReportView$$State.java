/*
 * Moxy view state for the car report screen. It implements CarReportView so each presenter call
 * becomes a queued command forwarded to all attached views. All five commands use
 * OneExecutionStateStrategy: each is delivered once, held while no view is attached, and not
 * replayed after delivery. A view recreated after delivery therefore gets none of these calls
 * again, including the photo list setup.
 */
package online.lanvavex.app.presentation.view;

import android.net.Uri;

import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;

import java.util.List;

import online.lanvavex.app.DataModels.CarCondition;

public class CarReportView$$State
    extends MvpViewState<CarReportView>
    implements CarReportView {
  @Override
  public void reportCarProblems(CarCondition carCondition) {

    ReportCarProblemsCommand command = new ReportCarProblemsCommand(carCondition);
    // Queued before the view check so the report reaches a view that attaches later if none is
    // present now.
    this.mViewCommands.beforeApply(command);

    // Returning here skips afterApply, leaving the command queued until a view arrives.
    if (hasNotView()) return;

    for (CarReportView view : mViews){
      view.reportCarProblems(carCondition);
    }

    this.mViewCommands.afterApply(command);
  }

  @Override
  public void reportCancelCarProblems(CarCondition carCondition) {

    ReportCancelCarProblemsCommand command = new ReportCancelCarProblemsCommand(carCondition);
    this.mViewCommands.beforeApply(command);

    if (hasNotView()) return;

    for (CarReportView view : mViews){
      view.reportCancelCarProblems(carCondition);
    }

    this.mViewCommands.afterApply(command);
  }

  @Override
  public void setUpPhotoList(List<Uri> paths) {

    // The list reference is stored as passed, so if the caller changes it before a view attaches,
    // the queued call sees those changes.
    SetUpPhotoListCommand command = new SetUpPhotoListCommand(paths);
    this.mViewCommands.beforeApply(command);

    if (hasNotView()) return;

    for (CarReportView view : mViews){
      view.setUpPhotoList(paths);
    }

    this.mViewCommands.afterApply(command);
  }

  @Override
  public void updatePhotosList(int position) {

    // The position is forwarded as given; no range check against the photo list happens here.
    UpdatePhotosListCommand command = new UpdatePhotosListCommand(position);
    this.mViewCommands.beforeApply(command);

    if (hasNotView()) return;

    for (CarReportView view : mViews){
      view.updatePhotosList(position);
    }

    this.mViewCommands.afterApply(command);
  }

  @Override
  public void showNoPhotosMessage(boolean needShow) {

    ShowNoPhotosMessageCommand command = new ShowNoPhotosMessageCommand(needShow);
    this.mViewCommands.beforeApply(command);

    if (hasNotView()) return;

    for (CarReportView view : mViews){
      view.showNoPhotosMessage(needShow);
    }

    this.mViewCommands.afterApply(command);
  }

  public class ReportCarProblemsCommand
      extends ViewCommand<CarReportView> {
    public final CarCondition carCondition;

    ReportCarProblemsCommand(CarCondition carCondition) {
      super("reportCarProblems", OneExecutionStateStrategy.class);
      this.carCondition = carCondition;
    }

    @Override
    public void apply(CarReportView mvpView) {
      mvpView.reportCarProblems(carCondition);
    }
  }

  public class ReportCancelCarProblemsCommand
      extends ViewCommand<CarReportView> {
    public final CarCondition carCondition;

    ReportCancelCarProblemsCommand(CarCondition carCondition) {
      super("reportCancelCarProblems", OneExecutionStateStrategy.class);
      this.carCondition = carCondition;
    }

    @Override
    public void apply(CarReportView mvpView) {
      mvpView.reportCancelCarProblems(carCondition);
    }
  }

  public class SetUpPhotoListCommand
      extends ViewCommand<CarReportView> {
    public final List<Uri> damagePhotos;

    SetUpPhotoListCommand(List<Uri> damagePhotos) {
      // Being one-shot, the photo list is not restored to a view attached after delivery; only a
      // new setUpPhotoList call would supply it.
      super("setUpPhotoList", OneExecutionStateStrategy.class);
      this.damagePhotos = damagePhotos;
    }

    @Override
    public void apply(CarReportView mvpView) {
      mvpView.setUpPhotoList(damagePhotos);
    }
  }

  public class UpdatePhotosListCommand
      extends ViewCommand<CarReportView> {
    public final int position;

    UpdatePhotosListCommand(int position) {
      super("updatePhotosList", OneExecutionStateStrategy.class);
      // Queued position updates are separate one-shot commands, so several pending updates are all
      // delivered in order.
      this.position = position;
    }

    @Override
    public void apply(CarReportView mvpView) {
      mvpView.updatePhotosList(position);
    }
  }

  public class ShowNoPhotosMessageCommand
      extends ViewCommand<CarReportView> {
    public final boolean needShow;

    ShowNoPhotosMessageCommand(boolean needShow) {
      // This visibility flag is one-shot too, so a recreated view does not receive the last value.
      super("showNoPhotosMessage", OneExecutionStateStrategy.class);
      this.needShow = needShow;
    }

    @Override
    public void apply(CarReportView mvpView) {
      mvpView.showNoPhotosMessage(needShow);
    }
  }
}
