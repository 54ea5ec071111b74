/*
 * Buffers debug lines in memory, but only while the constant enabled is true; otherwise addLine
 * drops them.
 */
package online.lanvavex.app

object DebugMessages {
    private const val enabled = false;

    private val stringBuilder = StringBuilder();

    @JvmStatic
    fun addLine(line:String){
        if(!enabled)
            return;

        stringBuilder.appendLine(line);
    }
}
