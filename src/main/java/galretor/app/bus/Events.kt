package galretor.app.bus

import galretor.app.model.Address

class HomeFragmentScrollEvent(val triggered: Boolean)
class MainTabEvent(val index: Int)
class StartAuthEvent
class AddressSelectEvent(val data: Address)
