/*
 * Reuses CardListActivity's rendering and state handling, and only swaps the source to
 * Net.getCarmiList for the required "id" extra.
 */
package galretor.app.ui.product

import galretor.app.net.Net

class CarmiListActivity : CardListActivity() {
    override fun load() = show(Net.getCarmiList(intent.getStringExtra("id")!!))
}
