/*
 * Base for Robolectric tests. Before each test it starts ShopServer on the port taken from
 * BuildConfig.SERVER_URL. It offers helpers to open activities, to pump the main looper until a
 * condition holds, to collect visible text and to sign in. Sign-in sends an SMS code, reads the
 * code from the server's stdout and stores the token and user in Core.
 */
package galretor.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import galretor.app.net.Net
import galretor.core.Core
import galretor.core.extensions.subscribeNext
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.net.URI
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import shopserver.ShopServer

/** Runs the app's own screens against the shop-server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun server() {
        // Only the port is taken from the URL, so the server listens where the app's Net client
        // connects.
        ShopServer.start(URI(BuildConfig.SERVER_URL).port)
    }

    /** Runs the main looper until [ok] holds, while the network threads work. */
    fun until(ok: () -> Boolean) {
        // Every wait has a 10 second budget, after which check throws.
        val end = System.currentTimeMillis() + 10000
        while (!ok()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Runs the tasks queued on the main looper, which is where results observed on the
            // main thread are delivered.
            shadowOf(Looper.getMainLooper()).idle()
            // The short sleep gives background threads time to finish before the condition is
            // checked again.
            Thread.sleep(20)
        }
    }

    /**
     * setup() drives the activity through create, start and resume.
     */
    inline fun <reified A : Activity> control(extras: Intent.() -> Unit = {}) =
        Robolectric.buildActivity(A::class.java, Intent(app, A::class.java).apply(extras)).setup()

    inline fun <reified A : Activity> open(extras: Intent.() -> Unit = {}): A = control<A>(extras).get()

    /**
     * Returns the next started intent and consumes it, or returns null.
     */
    fun next(a: Activity): Intent? = shadowOf(a).nextStartedActivity

    /** The texts of every shown TextView under [v]. */
    fun texts(v: View): String = when {
        // Hidden views add nothing, but a hidden child still adds an empty field between
        // separators.
        !v.isShown -> ""
        // Children are joined with "|", so two labels give "a|b" and a hidden label between them
        // gives "a||b".
        v is ViewGroup -> (0 until v.childCount).joinToString("|") { texts(v.getChildAt(it)) }
        v is TextView -> v.text.toString()
        else -> ""
    }

    fun texts(a: Activity) = texts(a.window.decorView)

    /** Signs in through the SMS code that the server prints, as a user reads it off the phone. */
    fun smsCode(mobile: String): String {
        val out = System.out
        val buf = ByteArrayOutputStream()
        // The captured stream flushes on every println, so the code is in buf as soon as the
        // server prints it.
        System.setOut(PrintStream(buf, true))
        var sent = false
        try {
            Net.sendCode(mobile).subscribeNext { sent = true }
            until { sent }
        } finally {
            // stdout is restored even when the wait times out.
            System.setOut(out)
        }
        // Takes the six digits that follow "mobile: ". If the code was not printed, `!!` fails the
        // test.
        return Regex("$mobile: (\\d{6})").find(buf.toString())!!.groupValues[1]
    }

    fun signIn(mobile: String = "13900000001") {
        var done = false
        Net.login(mobile, smsCode(mobile)).subscribeNext {
            // The token is stored before the user, so anything reacting to the SessionChangeEvent
            // posted by the user setter already sees the new token.
            Core.authToken = it.data!!.authToken
            Core.user = it.data!!.user
            done = true
        }
        until { done }
    }
}
