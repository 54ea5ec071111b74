package online.lanvavex.app.DataModels.post3ds

/**
 * Answer to the 3-D Secure result post; the screen only needs to know that the call succeeded.
 */
data class Post3DsResponse @JvmOverloads constructor(
    val result: String? = null
)
