// Stand-in for the push SDK client: registration, account binding, and delivery of a clicked notification's payload.
package pushclient

object PushClient {
    private var onClick: ((String) -> Unit)? = null
    var account: String? = null

    fun register(onClick: (String) -> Unit) {
        this.onClick = onClick
    }

    fun bindAccount(account: String?) {
        this.account = account
    }

    fun click(payload: String) = onClick?.invoke(payload)
}
