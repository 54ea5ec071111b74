/*
 * Reply model joining a result string, a nested status block and user data.
 */
package online.lanvavex.app.DataModels.radar

import online.lanvavex.app.DataModels.UserData

class PutRadarResponse(val result: String = "", val response: Response = Response(), val user: UserData = UserData()) {
    /**
     * Built without arguments, isSuccess is false, so an empty status reads as failure.
     */
    class Response(val code: Int = 0, val userMessage: String = "", val isSuccess: Boolean = false)
}
