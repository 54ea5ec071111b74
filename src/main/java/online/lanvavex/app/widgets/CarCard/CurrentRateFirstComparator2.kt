/*
 * Same ordering as CurrentRateFirstComparator. A non-Rate argument fails the cast with
 * ClassCastException.
 */
package online.lanvavex.app.widgets.CarCard

import java.util.Comparator

import kotlin.comparisons.compareValues

class CurrentRateFirstComparator2<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues(!(a as RatesAdapter.Rate).isCurrent, !(b as RatesAdapter.Rate).isCurrent)
}
