/*
 * An open base activity on RxAppCompatActivity, so subclasses can use bindToLifecycle.
 */
package galretor.core.ui

import com.trello.rxlifecycle3.components.support.RxAppCompatActivity

open class RxActivity : RxAppCompatActivity()
