/*
 * A function form of Core.user; each call decodes the stored JSON again.
 */
package galretor.core.store

import galretor.core.Core

fun getSession() = Core.user
