/*
 * Exercises advice, the main screen: the catalogue list, liking rows, the favorites list, the
 * detail screen and the two top buttons that switch lists. Helpers that click run idle() so posted
 * work finishes before the screen is read. Likes are checked both by icon resource and in the
 * Paper repository.
 */
package blo.ckm.akermn96

import android.graphics.Color
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView

import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView

import io.paperdb.Paper

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * Built but not started; each test calls setup() itself, and recreate() on the same controller
     * rebuilds the activity.
     */
    private val controller = Robolectric.buildActivity(advice::class.java)
    private val mods = Consts.bigSmokeMods

    @Before
    fun freshPaper() {
        // Paper caches its books, with their folder, for the whole sandbox.
        (Paper::class.java.getDeclaredField("mBookMap").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // bigModsSmokePos lives on advice's class, not on an instance, so a value left by an
        // earlier test would carry into the next.
        advice.bigModsSmokePos = 0
    }

    private fun main() = controller.get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The label is the fragment's class name, as the assertions against FirstFragment,
     * SecondFragment and DetailFragment show.
     */
    private fun screen() = Navigation.findNavController(main(), R.id.host_big_navigation_smoke).currentDestination!!.label

    private fun rows(): List<RecyclerView.ViewHolder> {
        val list = main().findViewById<RecyclerView>(R.id.big_smoke_mods_recycler)
        // Every row must already be bound for the non-null assertion; a row that isn't laid out
        // makes this throw.
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!! }
    }

    private fun title(row: RecyclerView.ViewHolder) = row.itemView.findViewById<TextView>(R.id.big_text_smoke_view_title).text.toString()

    private fun likeIcon(row: RecyclerView.ViewHolder) = row.itemView.findViewById<ImageView>(R.id.big_image_smoke_like)

    /**
     * createdFromResId names the drawable resource the icon was made from, which tells liked from
     * disliked.
     */
    private fun iconOf(view: ImageView) = shadowOf(view.drawable).createdFromResId

    private fun open(row: Int) {
        rows()[row].itemView.performClick()
        idle()
    }

    private fun detailTitle() = main().findViewById<TextView>(R.id.big_smoke_detail_title).text.toString()

    private fun press(button: TextView) {
        button.performClick()
        idle()
    }

    /**
     * Black text on the favorites button counts as Favorites; any other color counts as Mods.
     */
    private fun highlighted() = if (main().binding.bigSmokeFavoritesTopButton.currentTextColor == Color.BLACK) "Favorites" else "Mods"

    @Test
    fun listShowsEveryModWithItsImage() {
        controller.setup()
        assertEquals("FirstFragment", screen())
        assertEquals(mods.map { it.big_smoke_title_mod_cj }, rows().map { title(it) })
        rows().forEachIndexed { i, row ->
            assertEquals(mods[i].big_smoke_description_mod_cj, row.itemView.findViewById<TextView>(R.id.big_text_smoke_view_desc).text.toString())
            assertNotNull(row.itemView.findViewById<ImageView>(R.id.big_image_smoke_preview).drawable)
            assertEquals(R.drawable.big_icon_mod_disliked, iconOf(likeIcon(row)))
        }
    }

    @Test
    fun likeTogglesAndSurvivesRecreation() {
        controller.setup()
        likeIcon(rows()[1]).performClick()
        assertEquals(R.drawable.big_icon_mod_liked, iconOf(likeIcon(rows()[1])))
        // Recreation rebuilds the list, so the liked icon must come from Paper rather than from
        // the old views.
        controller.recreate()
        idle()
        assertEquals(R.drawable.big_icon_mod_liked, iconOf(likeIcon(rows()[1])))
        assertTrue(BigDatabaseSmokeRepository.checkBigModSmokeIsLiked(mods[1]))
        likeIcon(rows()[1]).performClick()
        assertEquals(R.drawable.big_icon_mod_disliked, iconOf(likeIcon(rows()[1])))
        assertFalse(BigDatabaseSmokeRepository.checkBigModSmokeIsLiked(mods[1]))
    }

    @Test
    fun rowOpensItsDetailAndBackReturnsToTheList() {
        controller.setup()
        open(1)
        assertEquals("DetailFragment", screen())
        assertEquals(mods[1].big_smoke_title_mod_cj, detailTitle())
        assertNotNull(main().findViewById<ImageView>(R.id.big_smoke_detail_image).drawable)
        assertEquals(1, advice.bigModsSmokePos)
        main().onBackPressed()
        idle()
        assertEquals("FirstFragment", screen())
        // Going back to the list is expected to reset the stored position to 0.
        assertEquals(0, advice.bigModsSmokePos)
        assertFalse(main().isFinishing)
        // The list is the first screen, so a second back finishes the activity.
        main().onBackPressed()
        assertTrue(main().isFinishing)
    }

    @Test
    fun doubleTapOnARowOpensOneDetail() {
        controller.setup()
        // Two clicks before idle must push only one detail, so a single back then lands on the
        // list.
        rows()[1].itemView.run { performClick(); performClick() }
        idle()
        main().onBackPressed()
        idle()
        assertEquals("FirstFragment", screen())
    }

    @Test
    fun favoritesShowExactlyTheLikedModsAndOpenTheTappedOne() {
        controller.setup()
        likeIcon(rows()[0]).performClick()
        likeIcon(rows()[2]).performClick()
        press(main().binding.bigSmokeFavoritesTopButton)
        assertEquals("SecondFragment" to "Favorites", screen() to highlighted())
        assertEquals(listOf(mods[0], mods[2]).map { it.big_smoke_title_mod_cj }, rows().map { title(it) })
        // Row 1 of favorites [mods 0, 2] is catalogue mod 2, which the detail title confirms.
        open(1)
        assertEquals(mods[2].big_smoke_title_mod_cj, detailTitle())
        press(main().binding.bigSmokeModsTopButton)
        assertEquals("FirstFragment" to "Mods", screen() to highlighted())
        // After the Mods button nothing remains beneath the list, so one back finishes.
        main().onBackPressed()
        assertTrue(main().isFinishing)
    }

    @Test
    fun topButtonsLeaveTheDetailAndEmptyFavoritesClose() {
        controller.setup()
        open(0)
        press(main().binding.bigSmokeFavoritesTopButton)
        assertEquals("SecondFragment" to "Favorites", screen() to highlighted())
        // No mod was liked in this test, so favorites has no rows.
        assertTrue(rows().isEmpty())
        press(main().binding.bigSmokeModsTopButton)
        assertEquals("FirstFragment" to "Mods", screen() to highlighted())
        open(0)
        press(main().binding.bigSmokeModsTopButton)
        assertEquals("FirstFragment" to "Mods", screen() to highlighted())
        press(main().binding.bigSmokeFavoritesTopButton)
        // From favorites, reached by the top button, one back also closes the activity.
        main().onBackPressed()
        assertTrue(main().isFinishing)
    }
}
