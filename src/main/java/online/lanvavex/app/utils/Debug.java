/*
 * Holds one mutable, global debug switch, which starts as true.
 */
package online.lanvavex.app.utils;

public class Debug {
    public static boolean isDebug = true;
}
