// Stand-in for the phone-number one-click auth SDK: the delegate of the registered XML layout on the auth page.
package com.mobile.auth.gatewayauth.ui

import android.view.View

abstract class AbstractPnsViewDelegate {
    var rootView: View? = null

    abstract fun onViewCreated(view: View)

    fun findViewById(id: Int): View? = rootView?.findViewById(id)
}
