/*
 * Holds one read-only integer index, sent as a main-tab reselect event.
 */
package galretor.app.bus

class MainTabReselectEvent(val index: Int)
