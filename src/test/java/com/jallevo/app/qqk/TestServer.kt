package com.jallevo.app.qqk

import android.os.Looper
import com.jallevo.app.qqk.network.ExerciseRepository
import com.jallevo.app.qqk.network.ExerciseRepository.ProfileRepositoryImpl
import com.jallevo.app.qqk.network.RegisterResponse
import com.jallevo.app.qqk.user.UserManager
import com.qqk.server.BackendServer
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * Usage in a Robolectric test:
 *   @get:Rule val server = TestServer()   // fresh BackendServer (stubs/server-data.json) on a free port; ExerciseRepository.baseUrl points at it
 *   server.login()                        // registers a new phone on the server, then UserManager.saveUserInfo + persistLogin
 *   TestServer.waitFor { cond }           // idles the main looper until cond (answers arrive from a background thread), 5 s timeout
 *   server.backend                        // the BackendServer (stop() for the unreachable path, lastCode(phone) for SMS codes)
 */
class TestServer : ExternalResource() {

    lateinit var backend: BackendServer

    override fun before() {
        // Port 0 lets the system choose a free port; the real one comes from backend.port().
        backend = BackendServer.start(0, null)
        // baseUrl is global, so each test's repository calls reach that test's own server.
        ExerciseRepository.baseUrl = "http://127.0.0.1:${backend.port()}/"
    }

    override fun after() {
        // Stopping after each test releases the port and the server data.
        backend.stop()
    }

    /** Registers phone (send code, check code, register) and keeps the login like LoginActivity does. */
    fun login(phone: String = "13912345678", nickName: String = "测试用户", password: String = "123456"): RegisterResponse {
        var user: RegisterResponse? = null
        var sent = false
        ProfileRepositoryImpl.sendVerifyCode(phone, { sent = true })
        // Each step waits for its callback because the next depends on it: checking needs the sent
        // code, and registering needs the check.
        waitFor { sent }
        var checked = false
        // lastCode returns the code the server generated for this phone.
        ProfileRepositoryImpl.checkVerifyCode(phone, backend.lastCode(phone), { checked = true })
        waitFor { checked }
        ProfileRepositoryImpl.register(phone, nickName, password, "", "test", "5", "", { user = it })
        waitFor { user != null }
        UserManager.saveUserInfo(user!!)
        UserManager.persistLogin()
        return user!!
    }

    companion object {
        fun waitFor(timeoutMillis: Long = 5000, condition: () -> Boolean) {
            val end = System.currentTimeMillis() + timeoutMillis
            while (true) {
                // Idling runs callbacks posted to the main looper; without it, flags set there
                // would never change.
                shadowOf(Looper.getMainLooper()).idle()
                if (condition()) return
                if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMillis ms")
                // The short sleep gives the background request time between polls.
                Thread.sleep(10)
            }
        }
    }
}
