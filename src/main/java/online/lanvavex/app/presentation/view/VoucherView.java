/*
 * Declares the voucher screen's view calls, which the generated state class queues and replays,
 * for filling the voucher text, showing results, errors, loading and login navigation.
 */
package online.lanvavex.app.presentation.view;

import com.arellomobile.mvp.MvpView;

import online.lanvavex.app.DataModels.VoucherActivationResult;

public interface VoucherView extends MvpView {
	void fillVoucherValue(String voucherValue);

	void showResult(VoucherActivationResult voucherActivationResult);
	void showError(String message);
	void showInvalidVoucherInputError();
	void showLoading(boolean isNeedShow);
	void logActivite();
	void showLoginScreen();
}
