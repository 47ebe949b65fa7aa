/*
 * A generic response envelope holding a numeric code, an optional message and an optional payload
 * of type T.
 */
package galretor.core.net.result

class NetResult<T>(val code: Int, val message: String?, val data: T?)
