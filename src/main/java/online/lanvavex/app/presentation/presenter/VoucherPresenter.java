/*
 * Presenter for voucher activation. It keeps the code the user types, restores it to the view on
 * attach, and on the activate action sends it to ActivateVoucherUseCase. It then maps the success,
 * failure and logged-out callbacks onto view commands.
 */
package online.lanvavex.app.presentation.presenter;

import com.arellomobile.mvp.MvpPresenter;

import online.lanvavex.app.DataModels.VoucherActivationResult;
import online.lanvavex.app.domain.interactor.ActivateVoucherUseCase;
import online.lanvavex.app.presentation.view.VoucherView;

public class VoucherPresenter
    extends MvpPresenter<VoucherView> {

  private ActivateVoucherUseCase mActivateVoucherUseCase;

  /**
   * Starts empty and is overwritten on every text change. A successful activation resets it, so
   * only input that was not activated survives view recreation.
   */
  String mVoucherCode = "";

  /**
   * Package-private, so only code in this package, such as VoucherPresenter_Factory, can construct
   * it.
   */
  VoucherPresenter(ActivateVoucherUseCase activateVoucherUseCase) {

    mActivateVoucherUseCase = activateVoucherUseCase;
  }

  public void onAttach() {

    // Sends the held code back so a recreated view shows what was typed before.
    getViewState().fillVoucherValue(mVoucherCode);
  }

  public void onActivateVoucherClick() {

    getViewState().showLoading(true);

    // Sends whatever mVoucherCode holds at click time, even an empty string; no local check is
    // made first.
    mActivateVoucherUseCase.execute(
        mVoucherCode,
        new ActivateVoucherUseCase.Callback() {

          @Override
          public void onSuccess(VoucherActivationResult result) {
            getViewState().logActivite();
            getViewState().showLoading(false);
            // Clears only the presenter's copy; the view's field is refilled only on the next
            // onAttach.
            mVoucherCode = "";
            getViewState().showResult(result);
          }

          @Override
          public void onFail(int errorCodeNumber, String errorMessage) {
            getViewState().showLoading(false);
            // error code 0 means the entered voucher is invalid
            if (errorCodeNumber == ActivateVoucherUseCase.ErrorCode.INVALID_VOUCHER_FORMAT) {
              getViewState().showInvalidVoucherInputError();
            }
            else {
              // Any other code falls through to the use case's own message text.
              getViewState().showError(errorMessage);
            }
          }

          @Override
          public void onLoggedOut() {
            getViewState().showLoginScreen();
          }
        }
    );
  }

  public void onVoucherValueChanged(String voucherValue) {

    mVoucherCode = voucherValue;
  }
}
