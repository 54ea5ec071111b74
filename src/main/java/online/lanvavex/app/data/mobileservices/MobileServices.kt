/*
 * Declares two yes-or-no checks for Huawei and Google mobile services availability.
 */
package online.lanvavex.app.data.mobileservices

interface MobileServices {
    fun isHmsAvailable(): Boolean
    fun isGmsAvailable(): Boolean
}
