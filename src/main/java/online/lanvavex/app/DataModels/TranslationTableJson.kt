/*
 * Pairs a translation table string with its hash; both default to empty.
 */
package online.lanvavex.app.DataModels

data class TranslationTableJson(
    val translationTableHash: String = "",
    val translationTable: String = "",
)
