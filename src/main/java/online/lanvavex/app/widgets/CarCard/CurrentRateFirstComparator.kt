/*
 * Puts current rates first. Negated isCurrent is false for current rates, and false orders before
 * true.
 */
package online.lanvavex.app.widgets.CarCard

import java.util.Comparator

import kotlin.comparisons.compareValues

class CurrentRateFirstComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues(!(a as RatesAdapter.Rate).isCurrent, !(b as RatesAdapter.Rate).isCurrent)
}
