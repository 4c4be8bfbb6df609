package com.jallevo.app.qqk

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import com.jallevo.app.qqk.network.ExerciseRepository
import com.jallevo.app.qqk.user.UserManager
import com.qqk.server.BackendServer
import com.xf.pushsdk.PushHub
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * Not a test: the start command. Starts the app under Robolectric as a device would (see README): the backend stand-in (unless -Dqqk.baseUrl names a
 * running one), AppApplication, then EntryActivity or -Dactivity with -Dextras given as `am start` takes them
 * (-e KEY text, --ei KEY int, --el KEY long, --ez KEY bool, -d URI). -Dlogin=phone:password logs in first;
 * -Dsteps="type:view_id=text;click:view_id;tap:text shown;back;wait:ms;pick:file;date:yyyy-mm-dd;scroll:view_id;
 * push:type=value" acts on the screen in turn, following the screens that open. -Dqqk.maker sets the phone's maker
 * before AppApplication is created (so the application is created lazily), -Dqqk.log=true prints the app's log.
 * At the end it prints the text on screen and saves a PNG (-Dpng, default target/screen.png).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
class StartApp {

    private val stack = ArrayList<Activity>()

    /** The lifecycle of each screen not yet destroyed. */
    private val controllers = HashMap<Activity, ActivityController<*>>()

    private fun open(intent: Intent): Activity {
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        controllers[controller.get()] = controller
        return controller.get()
    }

    /** The last intent without a component that a screen started for a result (the system's picker), and that screen. */
    private var pending: ShadowActivity.IntentForResult? = null
    private var pendingFrom: Activity? = null

    @Test
    fun start() {
        // The maker has to be set before the application exists. Under LazyApplication, the
        // getApplicationContext call two lines down is what creates it, so code that reads
        // Build.MANUFACTURER at startup sees this value.
        System.getProperty("qqk.maker")?.takeIf { it.isNotEmpty() }?.let { ShadowBuild.setManufacturer(it) }
        if (System.getProperty("qqk.log") == "true") ShadowLog.stream = System.out
        // Creates the application here, after the maker and the log stream are set and before any
        // server or screen work.
        RuntimeEnvironment.getApplication()
        var server: BackendServer? = null
        if (System.getProperty("qqk.baseUrl").isNullOrEmpty()) {
            server = BackendServer.start(0, System.getProperty("qqk.data"))
            ExerciseRepository.baseUrl = "http://127.0.0.1:${server.port()}/"
        }
        try {
            // The login runs and settles before the first screen opens, so that screen starts
            // already logged in.
            System.getProperty("login")?.takeIf { it.isNotEmpty() }?.let { login(it) }
            val name = System.getProperty("activity")?.takeIf { it.isNotEmpty() } ?: ".app.EntryActivity"
            // A leading "." is relative to the app package: ".app.EntryActivity" gives
            // com.jallevo.app.qqk.app.EntryActivity.
            val intent = Intent(RuntimeEnvironment.getApplication(), Class.forName(if (name.startsWith(".")) "com.jallevo.app.qqk$name" else name))
            parseExtras(intent, System.getProperty("extras") ?: "")
            stack.add(open(intent))
            settle()
            (System.getProperty("steps") ?: "").split(";").map { it.trim() }.filter { it.isNotEmpty() }.forEach { step(it) }
            show()
        } finally {
            server?.stop()
        }
    }

    private fun login(account: String) {
        // Splits at the first ":", so "123:ab:c" logs in "123" with password "ab:c". Without a ":"
        // both parts are the whole string.
        ExerciseRepository.ProfileRepositoryImpl.login(account.substringBefore(":"), account.substringAfter(":"), "", {
            UserManager.saveUserInfo(it)
            UserManager.persistLogin()
        }, { _, msg -> println("Login refused: $msg") }, { println("Server not reachable") })
        settle()
    }

    private fun parseExtras(intent: Intent, extras: String) {
        // A double-quoted word keeps its spaces and loses its quotes; an empty pair of quotes
        // gives an empty word.
        val words = Regex("\"([^\"]*)\"|(\\S+)").findAll(extras).map { it.groupValues[1].ifEmpty { it.groupValues[2] } }.toList()
        var i = 0
        while (i < words.size) {
            // Each option takes a key and a value (three words), except -d, which takes one (two
            // words). A missing word throws IndexOutOfBoundsException. --ez gives false for
            // anything but "true" in any case.
            when (words[i]) {
                "-d" -> { intent.data = Uri.parse(words[i + 1]); i += 2; continue }
                "-e", "--es" -> intent.putExtra(words[i + 1], words[i + 2])
                "--ei" -> intent.putExtra(words[i + 1], words[i + 2].toInt())
                "--el" -> intent.putExtra(words[i + 1], words[i + 2].toLong())
                "--ez" -> intent.putExtra(words[i + 1], words[i + 2].toBoolean())
                else -> throw IllegalArgumentException("Unknown extra option ${words[i]}")
            }
            i += 3
        }
    }

    private fun step(step: String) {
        val verb = step.substringBefore(":")
        // Splits at the first ":", so "tap:a:b" looks for the text "a:b". A step without ":" gets
        // an empty argument, as "back" does.
        val arg = step.substringAfter(":", "")
        when (verb) {
            "type" -> (findById(arg.substringBefore("=")) as EditText).setText(arg.substringAfter("="))
            "click" -> findById(arg).performClick()
            "tap" -> tap(roots().firstNotNullOfOrNull { findByText(it, arg) } ?: throw IllegalStateException("No view shows \"$arg\""))
            "back" -> ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.dismiss() ?: back(top())
            "wait" -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(arg.toLong()))
            "pick" -> {
                // Cleared after use, so each pick needs a new request from a screen.
                val request = pending ?: throw IllegalStateException("No screen asked for a file")
                pending = null
                shadowOf(pendingFrom).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(arg).absoluteFile)))
            }
            "date" -> {
                val dialog = ShadowDialog.getLatestDialog() as? DatePickerDialog ?: throw IllegalStateException("No date picker shown")
                val (year, month, day) = arg.split("-").map { it.toInt() }
                // The argument's month counts from 1, but DatePickerDialog counts from 0: mm 3
                // gives month index 2.
                dialog.updateDate(year, month - 1, day)
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            }
            "scroll" -> {
                val list = findById(arg) as RecyclerView
                val count = list.adapter.itemCount
                scrollTo(list, count - 1)
                settle()
                // Rows that the load-more added show below the last one, as they do under a finger.
                if (list.adapter.itemCount > count) scrollTo(list, count)
            }
            "push" -> PushHub.eventListener?.onEvent(arg.substringBefore("="), arg.substringAfter("=", ""))
                    ?: println("No push listener is set")
            else -> throw IllegalArgumentException("Unknown step $step")
        }
        // Settles after every step, so the next step acts on the screen that results.
        settle()
    }

    /**
     * Runs the main looper until it stays idle and no thread is running the app's code (its HTTP calls and image
     * loads), for at most [capMillis], then follows any screen that opened or closed, and again on the new screen.
     */
    private fun settle(capMillis: Long = 10_000) {
        val looper = shadowOf(Looper.getMainLooper())
        val deadline = System.currentTimeMillis() + capMillis
        do {
            var quiet = 0
            // Two quiet checks in a row, 20 ms apart, are needed. A thread that posts to the
            // looper just after one check resets the count.
            while (quiet < 2 && System.currentTimeMillis() < deadline) {
                looper.idle()
                Thread.sleep(20)
                quiet = if (looper.isIdle && !appThreadBusy()) quiet + 1 else 0
            }
            // The deadline is shared by every round. Once it has passed, a round only idles once
            // before following screens.
            looper.idle()
        } while (followScreens())
    }

    /** Opens the screens that were started and closes the finished ones; false when nothing changed. */
    private fun followScreens(): Boolean {
        val screens = ArrayList(stack)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            // Peeked from the top screen before the application's queue is taken. filterEquals
            // then tells whether this start was one made for a result.
            val forResult = stack.lastOrNull()?.let { shadowOf(it).peekNextStartedActivityForResult() }
            val next = app.nextStartedActivity ?: break
            val request = forResult?.takeIf { it.intent.filterEquals(next) }
            // An intent without a component (a picker, a chooser) is only printed, never opened.
            // If it was started for a result, it is kept for a later "pick".
            if (next.component == null) {
                val chosen = next.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
                println("Started: ${next.action} ${next.type} ${next.data}" +
                        (chosen?.let { " -> ${it.action} ${it.type} ${it.getStringExtra(Intent.EXTRA_TEXT)}" } ?: ""))
                if (request != null) {
                    pending = request
                    pendingFrom = stack.last()
                }
                continue
            }
            // As on a phone, the screen below pauses, the new one starts, and then the one below stops.
            val below = stack.lastOrNull()?.let { controllers[it] }?.pause()
            val opened = open(next)
            below?.stop()
            // The marker makes this screen's result go back to the screen below when it finishes.
            if (request != null) opened.intent.putExtra(REQUEST_CODE, request.requestCode)
            stack.add(opened)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The first screen is never popped, even when it is finishing.
        while (stack.size > 1 && stack.last().isFinishing) {
            val closed = stack.removeAt(stack.size - 1)
            val controller = controllers.remove(closed)?.pause()
            if (closed.intent.hasExtra(REQUEST_CODE)) {
                val result = shadowOf(closed)
                shadowOf(stack.last()).receiveResult(closed.intent, result.resultCode, result.resultIntent)
            }
            // The screen below resumes before the closed one stops and is destroyed, in a phone's
            // order.
            controllers[stack.last()]?.restart()?.resume()
            controller?.stop()?.destroy()
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The other finished screens are destroyed too (the stopped ones below, or the first one shown); they stay
        // listed, so that the last state of the first one is shown.
        stack.filter { it.isFinishing }.forEach { screen ->
            controllers.remove(screen)?.let { if (screen == stack.last()) it.pause().stop().destroy() else it.destroy() }
        }
        // Compares element by element with the copy made on entry.
        return stack != screens
    }

    private fun appThreadBusy() = Thread.getAllStackTraces().any { (thread, frames) ->
        thread != Thread.currentThread() && frames.any { it.className.startsWith("com.jallevo.app.") }
    }

    private fun top() = stack.last()

    private fun scrollTo(list: RecyclerView, position: Int) {
        list.scrollToPosition(position)
        // Measuring and laying out at the list's current size applies the scroll now, so the rows
        // at position are bound before the next settle.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
        list.layout(list.left, list.top, list.right, list.bottom)
    }

    /** Robolectric's back press only marks the screen finished; a phone's ends in the screen's own finish(). */
    private fun back(activity: Activity) {
        activity.onBackPressed()
        if (activity.isFinishing) {
            shadowOf(activity).resetIsFinishing()
            activity.finish()
        }
    }

    /** Clicks the view or its clickable parent, or, inside a list (a list dialog's entries), that list's item. */
    private fun tap(view: View) {
        var target: View? = view
        // Stops at the first clickable ancestor or list. A view with neither above it ends in a
        // NullPointerException in the else branch.
        while (target != null && !target.isClickable && target !is AdapterView<*>) target = target.parent as? View
        if (target is AdapterView<*>) {
            val position = target.getPositionForView(view)
            target.performItemClick(view, position, target.getItemIdAtPosition(position))
        } else {
            target!!.performClick()
        }
    }

    private fun roots(): List<View> {
        val dialog: Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        // The showing dialog comes first, so its views win over the screen's.
        return listOfNotNull(dialog?.window?.decorView, top().window.decorView)
    }

    private fun findById(name: String): View {
        val id = top().resources.getIdentifier(name, "id", top().packageName)
        return roots().firstNotNullOfOrNull { it.findViewById<View>(id) } ?: throw IllegalStateException("No view $name")
    }

    private fun findByText(view: View, text: String): View? {
        // Skips invisible and gone subtrees, so text hidden inside them is never matched.
        if (view.visibility != View.VISIBLE) return null
        // Matches only the whole text exactly, and returns the first match depth-first.
        if (view is TextView && view.text.toString() == text) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findByText(view.getChildAt(i), text)?.let { return it }
        return null
    }

    private fun texts(view: View, out: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        // Field contents are bracketed to set them apart from labels. Blank texts are left out.
        if (view is TextView && view.text.isNotBlank()) out.add(if (view is EditText) "[${view.text}]" else view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
    }

    private fun show() {
        val activity = top()
        println("Screen: ${activity.javaClass.name}${if (activity.isFinishing) " (closed)" else ""}")
        val lines = ArrayList<String>()
        texts(activity.window.decorView, lines)
        lines.forEach { println("  $it") }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog ->
            val dialogLines = ArrayList<String>()
            texts(dialog.window!!.decorView, dialogLines)
            println("Dialog: ${dialogLines.joinToString(" | ")}")
        }
        ShadowToast.getTextOfLatestToast()?.let { println("Toast: $it") }
        val png = File(System.getProperty("png")?.takeIf { it.isNotEmpty() } ?: "target/screen.png")
        png.absoluteFile.parentFile.mkdirs()
        val root = activity.window.decorView
        // At least 1×1, because createBitmap rejects a zero width or height.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { dialogView ->
            canvas.translate(((root.width - dialogView.width) / 2).toFloat(), ((root.height - dialogView.height) / 2).toFloat())
            dialogView.draw(canvas)
        }
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${png.absolutePath}")
    }

    companion object {
        private const val REQUEST_CODE = "start_app_request_code"
    }
}
