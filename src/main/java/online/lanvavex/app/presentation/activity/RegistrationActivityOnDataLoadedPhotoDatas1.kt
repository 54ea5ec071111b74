/*
 * Function object that passes a picked Uri to the presenter's onPassportFirstPagePicked wherever a
 * (presenter, Uri) callback is expected.
 */
package online.lanvavex.app.presentation.activity

import android.net.Uri
import online.lanvavex.app.presentation.presenter.RegistrationPresenter

internal object RegistrationActivityOnDataLoadedPhotoDatas1 : (RegistrationPresenter, Uri) -> Unit
{
    override fun invoke(presenter: RegistrationPresenter, uri: Uri) = presenter.onPassportFirstPagePicked(uri)
}
