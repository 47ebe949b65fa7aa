/*
 * An open base fragment on RxFragment, so subclasses can use bindToLifecycle.
 */
package galretor.core.ui

import com.trello.rxlifecycle3.components.support.RxFragment

open class BaseFragment : RxFragment()
