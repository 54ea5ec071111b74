/*
 * Function object that hands a Uri to the activity's showPassportRegistrationPageImage for
 * display.
 */
package online.lanvavex.app.presentation.activity

import android.net.Uri

internal object RegistrationActivityOnDataLoadedPhotoDatas4 : (RegistrationActivity, Uri) -> Unit
{
    override fun invoke(activity: RegistrationActivity, uri: Uri) = activity.showPassportRegistrationPageImage(uri)
}
