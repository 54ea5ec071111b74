/*
 * Boxes a possibly null value, which is null when omitted.
 */
package online.lanvavex.app.utils

/**
 * Data class equality compares value, so two empty wrappers are equal.
 */
data class NullableWrapper<T>(val value: T? = null)
