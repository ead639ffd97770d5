/*
 * Tests the "more" list of NewsTabbarFragment, built from a hand-made TabbarConfiguration of eight
 * items and committed into the activity's container. Each test calls showMore() for setup: it
 * commits synchronously with commitNow, idles the main looper, and returns the list's RecyclerView
 * so rows can be clicked.
 */
package dk.velrotor.news_modules

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.base.model.json.configuration.TabbarConfiguration
import com.velrotor.reader.base.model.json.configuration.TabbarItemConfiguration
import com.velrotor.reader.base.preferences.UserPreferences
import com.velrotor.reader.ui.LoginBuyActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import launcher.MainScreen
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NewsTabbarFragmentTest {
    private val activity = MainScreen.start()

    /**
     * Only the type, id, title and visibility are set, and the title is the type followed by the
     * id, for example "kiosk 3".
     */
    private fun item(type: String, id: Int, visible: Boolean = true) =
        TabbarItemConfiguration(type, null, null, null, null, null, id, null, "$type $id", visible)

    private fun showMore(): RecyclerView {
        // Five kiosk items come first, then a debug item, a hidden youtube item and a loginbuy
        // item.
        val items = (1..5).map { item("kiosk", it) } + item("debug", 6) + item("youtube", 7, visible = false) + item("loginbuy", 8)
        val fragment = NewsTabbarFragment.newInstance(TabbarConfiguration(items), emptyMap())
        activity.supportFragmentManager.beginTransaction().replace(activity.getContainerId(), fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return fragment.requireView().findViewById(R.id.tabbar_recylerview)
    }

    @Test
    fun moreListsTheVisibleItemsAfterTheBarAndOpensThem() {
        val rows = showMore()
        // Of the eight items, only two rows remain: the hidden youtube item is left out, and the
        // five kiosk items are not listed. That leaves debug and loginbuy.
        assertEquals(2, rows.adapter!!.itemCount)
        // Row 0 is the debug item, and clicking it must start an intent with ACTION_SENDTO.
        rows.getChildAt(0).performClick()
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun signedInUserIsAskedBeforeTheLoginScreen() {
        // A stored user id makes the loginbuy row ask for confirmation before the login screen
        // opens.
        UserPreferences.getInstance().setUserId("reader@example.org")
        val rows = showMore()
        // Row 1 is the loginbuy item.
        rows.getChildAt(1).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The login screen starts only after the positive button is clicked and the looper is
        // idled.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(LoginBuyActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
