/*
 * Moxy binder for VoucherActivity: it declares the single voucherPresenter field, obtains the
 * instance through the activity's provideVoucherPresenter and writes it back into that field.
 */
package online.lanvavex.app.presentation.activity

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField

import online.lanvavex.app.presentation.presenter.VoucherPresenter

class VoucherActivityPresentersBinder : PresenterBinder<VoucherActivity>() {

    override fun getPresenterFields(): List<PresenterField<VoucherActivity>> =
            arrayListOf(
                    voucherPresenterBinder()
            )

    inner class voucherPresenterBinder : PresenterField<VoucherActivity>(
            "voucherPresenter",
            null,
            VoucherPresenter::class.java) {

        override fun bind(target: VoucherActivity, presenter: MvpPresenter<*>) {
            // This cast holds because the field is declared with VoucherPresenter as its class.
            target.voucherPresenter = presenter as VoucherPresenter
        }

        override fun providePresenter(delegateTarget: VoucherActivity): MvpPresenter<*> = delegateTarget.provideVoucherPresenter()

    }

}
