/*
 * A top-level wrapper that converts a dp value to pixels through the Int.asDp extension.
 */
package galretor.core.extensions

fun asDp(value: Int) = value.asDp()
