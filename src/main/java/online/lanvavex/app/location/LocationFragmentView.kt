/*
 * Contract the presenter uses to have the view build its region list.
 */
package online.lanvavex.app.location

import com.arellomobile.mvp.MvpView

interface LocationFragmentView : MvpView {
    fun initListRegion(isShowPrivate: Boolean)
}
