/*
 * Progress dialog whose window background is replaced by the window drawable at construction;
 * window!! throws if the dialog has no window.
 */
package online.lanvavex.app.widgets

import android.app.ProgressDialog
import android.content.Context
import online.lanvavex.app.R

class RoundedProgressDialog @JvmOverloads constructor(context: Context, theme: Int = 0) : ProgressDialog(context, theme) {

    init {
        this.window!!.setBackgroundDrawable(context.resources.getDrawable(R.drawable.window))
    }
}
