/*
 * A property form of Core.user; each read decodes the stored user again.
 */
package galretor.core.store

import galretor.core.Core

val session get() = Core.user
