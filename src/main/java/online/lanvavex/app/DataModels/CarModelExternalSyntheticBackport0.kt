/*
 * Declares an empty class with no members, fields or behavior.
 */
package online.lanvavex.app.DataModels

class CarModelExternalSyntheticBackport0
