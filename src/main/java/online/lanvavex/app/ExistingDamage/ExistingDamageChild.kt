/*
 * Lets a damage page expose a string resource id used as its title.
 */
package online.lanvavex.app.ExistingDamage

interface ExistingDamageChild {
    val title: Int
}
