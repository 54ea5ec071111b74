// Stand-in for RxBinding 2 support-v4 Kotlin (com.jakewharton.rxbinding2.support.v4.view.pageSelections), whose served build targets the support-library ViewPager, not androidx.
package com.jakewharton.rxbinding2.support.v4.view

import androidx.viewpager.widget.ViewPager
import com.jakewharton.rxbinding2.InitialValueObservable
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable

/**
 * Emits the current page on subscribe, then every newly selected page.
 */
fun ViewPager.pageSelections(): InitialValueObservable<Int> = ViewPagerPageSelectedObservable(this)

private class ViewPagerPageSelectedObservable(private val view: ViewPager) : InitialValueObservable<Int>() {

    override fun subscribeListener(observer: Observer<in Int>) {
        val listener = Listener(view, observer)
        observer.onSubscribe(listener)
        view.addOnPageChangeListener(listener)
    }

    override fun getInitialValue(): Int = view.currentItem

    private class Listener(
        private val view: ViewPager,
        private val observer: Observer<in Int>
    ) : MainThreadDisposable(), ViewPager.OnPageChangeListener {

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        override fun onPageSelected(position: Int) {
            if (!isDisposed) {
                observer.onNext(position)
            }
        }

        override fun onPageScrollStateChanged(state: Int) {}

        override fun onDispose() {
            view.removeOnPageChangeListener(this)
        }
    }
}
