package galretor.app.net.result

import galretor.core.model.User

data class PageResult<T>(val hasMore: Boolean? = null, val data: List<T>? = null)
data class LoginResult(val bind: Boolean? = null, val user: User? = null, val authToken: String? = null)
