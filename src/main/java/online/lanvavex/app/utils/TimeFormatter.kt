package online.lanvavex.app.utils

/**
 * Formats a number of minutes as days, hours and minutes with the given unit words; zero parts are
 * left out, e.g. 1530 gives "1 d 1 h 30 min" and 0 gives "0 min".
 */
class TimeFormatter {
    companion object {
        fun minutesToFormat(minutes: Int, day: String, hour: String, minute: String): String {
            val days = minutes / (24 * 60)
            val hours = minutes % (24 * 60) / 60
            val rest = minutes % 60
            val parts = ArrayList<String>()
            if (days > 0) parts.add("$days $day")
            if (hours > 0) parts.add("$hours $hour")
            // The minutes part is added whenever nothing else was, so 0 gives "0 min" and 60 gives
            // "1 h".
            if (rest > 0 || parts.isEmpty()) parts.add("$rest $minute")
            return parts.joinToString(" ")
        }
    }
}
