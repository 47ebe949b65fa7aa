/*
 * Exposes, inside the module, a (Boolean) -> Unit callback that is the same function value as
 * ShowAuctionProtocolOff.
 */
package galretor.app.ui.product

internal val AuctionProtocolCallback: (Boolean) -> Unit = ShowAuctionProtocolOff
