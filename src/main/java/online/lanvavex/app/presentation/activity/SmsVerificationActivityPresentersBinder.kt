/*
 * Tells the Moxy MVP library which presenter field SmsVerificationActivity has and how to fill it.
 * getPresenterFields returns a single field descriptor. That descriptor's providePresenter
 * delegates to the activity's own providePresenter, and its bind stores the created presenter in
 * smsVerificationPresenter.
 */
package online.lanvavex.app.presentation.activity

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField

import java.util.ArrayList

import online.lanvavex.app.presentation.presenter.SmsVerificationPresenter

class SmsVerificationActivityPresentersBinder : PresenterBinder<SmsVerificationActivity>() {
    override fun getPresenterFields(): MutableList<PresenterField<SmsVerificationActivity>> {
        val presenterFields = ArrayList<PresenterField<SmsVerificationActivity>>(1)
        presenterFields.add(smsVerificationPresenterBinder())
        return presenterFields
    }

    class smsVerificationPresenterBinder : PresenterField<SmsVerificationActivity>(
            "smsVerificationPresenter",
            null,
            SmsVerificationPresenter::class.java) {
        override fun bind(target: SmsVerificationActivity, presenter: MvpPresenter<*>?) {
            // The cast accepts only a SmsVerificationPresenter. Any other type, or null, throws
            // here, because the target field is non-null.
            target.smsVerificationPresenter = presenter as SmsVerificationPresenter
        }

        override fun providePresenter(target: SmsVerificationActivity): MvpPresenter<*> {
            return target.providePresenter()
        }
    }
}
