/*
 * A data class for the signed-in user, stored as JSON by Prefs; every field is nullable.
 */
package galretor.core.model

data class User(val id: String?, val name: String?, val mobile: String?, val avatar: String?)
