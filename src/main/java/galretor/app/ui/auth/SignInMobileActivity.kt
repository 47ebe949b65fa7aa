package galretor.app.ui.auth

class SignInMobileActivity : SignInActivity() {

    enum class Mode { Code }
}
