/*
 * Button that drops to 70% opacity while disabled and returns to full opacity when re-enabled; the
 * alpha changes only through setEnabled.
 */
package online.lanvavex.app.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

class DisabledButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatButton(context, attrs, defStyleAttr) {

    override fun setEnabled(isEnabled: Boolean) {
        super.setEnabled(isEnabled)
        alpha = if (isEnabled) 1f else 0.7f
    }
}
