/*
 * Function object that hands a Uri to the activity's showDriveLicenseFrontImage for display.
 */
package online.lanvavex.app.presentation.activity

import android.net.Uri

internal object RegistrationActivityOnDataLoadedPhotoDatas6 : (RegistrationActivity, Uri) -> Unit
{
    override fun invoke(activity: RegistrationActivity, uri: Uri) = activity.showDriveLicenseFrontImage(uri)
}
