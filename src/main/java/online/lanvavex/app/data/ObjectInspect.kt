/*
 * Immutable holder of a type code and cost text, with optional total and timer.
 */
package online.lanvavex.app.data

class ObjectInspect(val type: Int, val totalCost: String, val total: Int = 0, val timer: String = "")
