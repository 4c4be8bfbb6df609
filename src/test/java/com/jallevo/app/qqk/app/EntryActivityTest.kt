/*
 * Checks the launch path. Without a saved login, EntryActivity offers buttons for LoginActivity
 * and RegisterActivity. With one, it forwards to MainActivity and finishes. The test then checks
 * that MainActivity's hot-site entry opens ExerciseChapterActivity, and that a RESULT_OK coming
 * back from UserCenterActivity sends the user to EntryActivity.
 */
package com.jallevo.app.qqk.app

import android.app.Activity
import android.view.View
import android.widget.Button
import com.jallevo.app.qqk.question.ExerciseChapterActivity
import com.jallevo.app.qqk.user.LoginActivity
import com.jallevo.app.qqk.user.RegisterActivity
import com.jallevo.app.qqk.user.UserCenterActivity
import com.jallevo.app.qqk.user.UserManager
import com.qqk.chdoctor.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The start: the launcher offers login and register, or goes on to the home screen with a saved login. */
@RunWith(RobolectricTestRunner::class)
class EntryActivityTest {

    /**
     * Reads from the application's shadow, so it catches starts from any activity. Each call takes
     * the next recorded start.
     */
    private fun next() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun withoutLoginEntryOffersLoginAndRegister() {
        // No login is persisted in this test, so EntryActivity stays open showing its two buttons.
        val entry = Robolectric.buildActivity(EntryActivity::class.java).setup().get()
        assertEquals("登录", entry.requireViewById<Button>(R.id.entry_login).text)
        entry.requireViewById<View>(R.id.entry_login).performClick()
        // Clicks are handled synchronously, so the start is recorded before next() reads it.
        assertEquals(LoginActivity::class.java.name, next().component!!.className)
        entry.requireViewById<View>(R.id.entry_register).performClick()
        assertEquals(RegisterActivity::class.java.name, next().component!!.className)
    }

    @Test
    fun savedLoginOpensTheHomeScreenWhoseEntriesOpenTheirScreens() {
        // The login is persisted before EntryActivity is built, so it forwards during setup
        // without waiting for a tap.
        UserManager.persistLogin()
        val entry = Robolectric.buildActivity(EntryActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, next().component!!.className)
        assertTrue(entry.isFinishing)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.requireViewById<View>(R.id.main_hot_site).performClick()
        val chapters = next()
        assertEquals(ExerciseChapterActivity::class.java.name, chapters.component!!.className)
        // The chapter screen learns which list to show from the CHAPTER_TYPE extra.
        assertEquals(ExerciseChapterActivity.CHAPTER_HOT_SITE, chapters.getStringExtra(ExerciseChapterActivity.CHAPTER_TYPE))

        // A logout in the user centre's settings comes back as RESULT_OK: login and register again.
        main.requireViewById<View>(R.id.main_mine).performClick()
        // main_mine starts the user centre for a result, so the start is read from main's own
        // shadow as a for-result start.
        val mine = shadowOf(main).nextStartedActivityForResult
        assertEquals(UserCenterActivity::class.java.name, mine.intent.component!!.className)
        // receiveResult delivers RESULT_OK to MainActivity's result handling, as a logout in
        // settings would.
        shadowOf(main).receiveResult(mine.intent, Activity.RESULT_OK, null)
        assertEquals(EntryActivity::class.java.name, next().component!!.className)
        assertTrue(main.isFinishing)
    }
}
