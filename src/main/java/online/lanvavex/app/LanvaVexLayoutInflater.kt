/*
 * Wraps a real LayoutInflater so that views inflated from a layout resource ID pass through
 * TranslationsXmlProcessor.processViewXml, with that ID, before being returned. Every other call
 * is delegated to the wrapped inflater, including parser-based inflation, filters, factories,
 * context and cloning. One of the secondary constructors must set that inflater before use.
 * from(context) is the usual entry point and wraps the inflater that LayoutInflater.from returns.
 */
package online.lanvavex.app

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import org.xmlpull.v1.XmlPullParser

class LanvaVexLayoutInflater: LayoutInflater {
    /**
     * Set only by the two secondary constructors. The context-only constructor leaves it
     * uninitialised, and any delegated call then throws.
     */
    lateinit var mLayoutInflater: LayoutInflater

    constructor(context: Context?) : super(context)

    constructor(realLayoutInflater: LayoutInflater, context: Context?) : this(context) {
        mLayoutInflater = realLayoutInflater
    }

    constructor(realLayoutInflater: LayoutInflater) : this(null) {
        mLayoutInflater = realLayoutInflater
    }

    /**
     * Returns a clone of the wrapped inflater, not a new wrapper, so views inflated by the clone
     * skip translation processing.
     */
    override fun cloneInContext(newContext: Context?): LayoutInflater {
        return mLayoutInflater.cloneInContext(newContext)
    }

    override fun getFilter(): LayoutInflater.Filter {
        return mLayoutInflater.filter
    }

    override fun setFilter(filter: LayoutInflater.Filter?) {
        mLayoutInflater.filter = filter
    }

    override fun getContext(): Context {
        return mLayoutInflater.context
    }

    override fun inflate(resource: Int, root: ViewGroup?): View {
        return TranslationsXmlProcessor.processViewXml(resource, mLayoutInflater.inflate(resource, root))
    }

    /**
     * Parser-based inflation has no resource ID to pass on, so these views are returned
     * unprocessed.
     */
    override fun inflate(parser: XmlPullParser?, root: ViewGroup?): View {
        return mLayoutInflater.inflate(parser, root)
    }

    override fun inflate(resource: Int, root: ViewGroup?, attachToRoot: Boolean): View {
        return TranslationsXmlProcessor.processViewXml(resource, mLayoutInflater.inflate(resource, root, attachToRoot))
    }

    override fun inflate(parser: XmlPullParser?, root: ViewGroup?, attachToRoot: Boolean): View {
        return mLayoutInflater.inflate(parser, root, attachToRoot)
    }

    override fun setFactory2(factory: LayoutInflater.Factory2?) {
        mLayoutInflater.factory2 = factory
    }

    override fun setFactory(factory: LayoutInflater.Factory?) {
        mLayoutInflater.factory = factory
    }

    override fun onCreateView(name: String?, attrs: AttributeSet?): View {
        // This looks up the two-argument method declared on LayoutInflater and invokes it on the
        // wrapped inflater, which dispatches to its own override.
        val method = LayoutInflater::class.java.getDeclaredMethod("onCreateView", String::class.java, AttributeSet::class.java).apply { isAccessible = true }
        return method.invoke(mLayoutInflater, name, attrs) as View
    }

    override fun onCreateView(parent: View?, name: String?, attrs: AttributeSet?): View {
        // Same reflective dispatch as the two-argument form, for the variant that also receives
        // the parent view.
        val method = LayoutInflater::class.java.getDeclaredMethod("onCreateView", View::class.java, String::class.java, AttributeSet::class.java).apply { isAccessible = true }
        return method.invoke(mLayoutInflater, parent, name, attrs) as View
    }

    companion object {
        fun from(context: Context): LayoutInflater {
            val defaultAccess = LayoutInflater.from(context)
            return LanvaVexLayoutInflater(defaultAccess, context)
        }
    }

}
