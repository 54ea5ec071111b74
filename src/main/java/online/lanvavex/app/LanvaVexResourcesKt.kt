/*
 * A Resources subclass that answers string and text lookups from TranslationTable. It falls back
 * to the standard resources when that check finds null or the class cannot be loaded. Formatted
 * strings are formatted here from the table's text. String and text arrays are always read from
 * the standard resources.
 */
package online.lanvavex.app

import android.content.res.AssetManager
import android.content.res.Configuration
import android.content.res.Resources
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log

class LanvaVexResourcesKt(assets: AssetManager?, metrics: DisplayMetrics?, config: Configuration?) : Resources(assets, metrics, config) {

    override fun getText(id: Int, def: CharSequence?): CharSequence? {
        // Only this overload catches any Exception around the check; the others catch only
        // NoClassDefFoundError.
        try {
            if (TranslationTable == null)
                return super.getText(id, def);
        } catch (ex: Exception) {
            return super.getText(id, def);
        }

        val def_ = TranslationTable!!.getString(id);
        // An empty table entry falls back to def when def is given, so a missing translation with
        // def "OK" returns "OK". With def null, the empty value is returned.
        return if (TextUtils.isEmpty(def_) && def != null) def.toString() else def_;
    }

    @Throws(NotFoundException::class)
    override fun getString(id: Int): String {
        try {
            if (TranslationTable == null)
                return super.getString(id);
        } catch (ex: NoClassDefFoundError) {
            return super.getString(id);
        }

        return TranslationTable!!.getString(id);
    }

    @Throws(NotFoundException::class)
    override fun getString(id: Int, vararg formatArgs: Any): String {
        try {
            if (TranslationTable == null)
                return super.getString(id, *formatArgs);
        } catch (ex: NoClassDefFoundError) {
            return super.getString(id, *formatArgs);
        }

        var str = TranslationTable!!.getString(id);

        // If formatting throws, for example on a mismatched format specifier, the message is
        // logged and the unformatted table string is returned.
        try {
            str = String.format(str!!, *formatArgs);
        } catch (ex: Exception) {
            Log.e("fleetapp", ex.message!!);
        }

        return str;
    }

    @Throws(NotFoundException::class)
    override fun getStringArray(id: Int): Array<String?> {
        try {
            if (TranslationTable == null)
                return super.getStringArray(id);
        } catch (ex: NoClassDefFoundError) {
            return super.getStringArray(id);
        }

        // Arrays are read from the normal resources so that every item is kept.
        return super.getStringArray(id);
    }

    @Throws(NotFoundException::class)
    override fun getText(id: Int): CharSequence {
        try {
            if (TranslationTable == null)
                return super.getText(id);
        } catch (ex: NoClassDefFoundError) {
            return super.getText(id);
        }

        // Unlike getText(id, def), this has no fallback, so an empty table entry is returned as it
        // is.
        return TranslationTable!!.getString(id);
    }

    @Throws(NotFoundException::class)
    override fun getTextArray(id: Int): Array<CharSequence> {
        try {
            if (TranslationTable == null)
                return super.getTextArray(id);
        } catch (ex: NoClassDefFoundError) {
            return super.getTextArray(id);
        }

        // As with getStringArray, the items come from the normal resources.
        return super.getTextArray(id);
    }
}
