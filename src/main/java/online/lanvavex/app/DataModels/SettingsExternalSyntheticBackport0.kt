/*
 * Declares an empty class with no members, fields or behaviour.
 */
package online.lanvavex.app.DataModels

class SettingsExternalSyntheticBackport0
