package online.lanvavex.app

import android.app.Activity
import android.content.res.XmlResourceParser
import android.view.Menu
import android.view.View
import android.view.ViewParent
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import org.xmlpull.v1.XmlPullParser

/**
 * Texts that come from XML are read by the platform straight from the resource tables, so the
 * translation table never sees them. After inflation this reads the same XML again and, for every
 * element with an id whose text, hint or title names a string resource, puts the string from
 * TranslationTable on the inflated view or menu item. Elements without an id cannot be found again
 * and keep the resource text.
 */
object TranslationsXmlProcessor {
    /**
     * The android attributes are looked up in this namespace. The include tag's layout attribute
     * has no namespace and is read with null.
     */
    private const val ANDROID_NS = "http://schemas.android.com/apk/res/android"

    /**
     * Returns the same view, so the call can wrap an inflation in place.
     */
    fun processViewXml(resId: Int, view: View): View {
        processLayoutXml(resId) { id -> view.findViewById(id) }
        return view
    }

    fun processActivityXml(layoutRes: Int, activity: Activity) {
        processLayoutXml(layoutRes) { id -> activity.findViewById(id) }
    }

    fun processMenuXml(menuRes: Int, menu: Menu) {
        forEachElement(menuRes) { parser ->
            if (parser.name == "item") {
                // A missing id, or an attribute that is not a resource reference, reads as 0.
                val id = parser.getAttributeResourceValue(ANDROID_NS, "id", 0)
                val title = translatedString(parser.getAttributeResourceValue(ANDROID_NS, "title", 0))
                // findItem also looks into sub-menus, so nested items are found by their id too.
                val item = if (id != 0) menu.findItem(id) else null
                // The title is set only when it differs, so an item already showing the string is
                // left untouched.
                if (item != null && title != null && item.title?.toString() != title) {
                    item.title = title
                }
            }
        }
    }

    private fun processLayoutXml(layoutRes: Int, findView: (Int) -> View?) {
        forEachElement(layoutRes) { parser ->
            if (parser.name == "include") {
                // The included layout's views are part of the same tree.
                val includedLayout = parser.getAttributeResourceValue(null, "layout", 0)
                // The included layout is read with the same findView, so its views are searched in
                // the same inflated tree.
                if (includedLayout != 0) processLayoutXml(includedLayout, findView)
                return@forEachElement
            }

            val id = parser.getAttributeResourceValue(ANDROID_NS, "id", 0)
            // Elements without an id, or whose view is not in the tree, are skipped.
            if (id == 0) return@forEachElement
            val view = findView(id) ?: return@forEachElement

            val text = translatedString(parser.getAttributeResourceValue(ANDROID_NS, "text", 0))
            val hint = translatedString(parser.getAttributeResourceValue(ANDROID_NS, "hint", 0))

            // A CheckBox or Button is a TextView and gets the same treatment. Other view types are
            // left alone.
            when (view) {
                is TextView -> {
                    // Only a text that differs is set, which avoids firing text watchers for an
                    // unchanged value.
                    if (text != null && view.text?.toString() != text) view.text = text
                    if (hint != null) {
                        // Inside a TextInputLayout the hint has been moved from the field to the
                        // layout, which then shows it.
                        val inputLayout = if (view.hint == null) view.parent.findTextInputLayout() else null
                        if (inputLayout != null) {
                            if (inputLayout.hint?.toString() != hint) inputLayout.hint = hint
                        } else if (view.hint?.toString() != hint) {
                            view.hint = hint
                        }
                    }
                }
                is TextInputLayout -> {
                    // A TextInputLayout with its own id and hint attribute is updated directly.
                    if (hint != null && view.hint?.toString() != hint) view.hint = hint
                }
            }
        }
    }

    /**
     * The string for a resource id from the translation table, or null when the attribute was not
     * a string resource.
     */
    private fun translatedString(resId: Int): String? {
        if (resId == 0) return null
        // Only string resources are translated. An attribute that refers to another resource type
        // keeps its value.
        if (LanvaVexApplication.instance.getBaseResources().getResourceTypeName(resId) != "string") return null
        return TranslationTable.getString(resId)
    }

    private fun ViewParent?.findTextInputLayout(): TextInputLayout? {
        // Walks up from the field's parent to the root. The search ends with null when no
        // TextInputLayout is found.
        var parent = this
        while (parent != null) {
            if (parent is TextInputLayout) return parent
            parent = parent.parent
        }
        return null
    }

    private fun forEachElement(xmlRes: Int, action: (XmlResourceParser) -> Unit) {
        val parser = LanvaVexApplication.instance.getBaseResources().getXml(xmlRes)
        try {
            // The loop starts from the current event, so START_DOCUMENT is passed over. Only start
            // tags reach the action, so end tags and text are never seen.
            var event = parser.eventType
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) action(parser)
                event = parser.next()
            }
        } finally {
            // The parser is closed in finally, so an exception thrown from the action still
            // releases it.
            parser.close()
        }
    }
}
