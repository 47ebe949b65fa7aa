/*
 * Marks an activity class. The core BaseActivity checks for it by reflection on each touch, which
 * works because Kotlin annotations keep runtime retention by default.
 */
package galretor.core.annotation

@Target(AnnotationTarget.CLASS)
annotation class AutoHideKeyboard
