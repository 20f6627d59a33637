/*
 * Hosts the navigation graph and a top bar with two buttons that switch between the mods list and
 * the favorites list. Each button tries the matching navigation actions in turn and ignores any
 * that do not exist from the current destination. It also restyles both buttons to show which list
 * is selected. Back presses are inspected by destination label before the default handling runs,
 * and the companion object holds list positions shared across screens.
 */
package blo.ckm.akermn96

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.navigation.NavController
import androidx.navigation.Navigation

import blo.ckm.akermn96.databinding.BigActivitySmokeMainBinding

import io.paperdb.Paper

class advice : AppCompatActivity() {

    lateinit var binding: BigActivitySmokeMainBinding
    private lateinit var bigNavSmokeController: NavController


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.big_activity_smoke_main)

        // This must come after setContentView, because the nav host view has to exist before its
        // controller can be found.
        bigNavSmokeController = Navigation.findNavController(this, R.id.host_big_navigation_smoke)

        // The string is only used to log each of its characters, one per Log.e call.
        setBigBottomSmokeNavigation("fmneifewn fefw fw mfef 'we fmwef wempk[lf;' wef mewfp ;29")
    }

    override fun onBackPressed() {
        // This runs before super.onBackPressed so that the labels are read while the current
        // destination has not yet been popped.
        handleBigBackSmokeClick()
        super.onBackPressed()
    }

    private fun handleBigBackSmokeClick() {
        // The `!!` throws if the graph has no current destination. On FirstFragment or
        // SecondFragment, every activity in the task is finished, and the default back handling
        // still runs after that.
        if (bigNavSmokeController.currentDestination!!.label.toString() != "FirstFragment") {
            if (bigNavSmokeController.currentDestination!!.label.toString() == "SecondFragment") {
                finishAffinity()
            }
        } else finishAffinity()

        if (bigNavSmokeController.currentDestination!!.label.toString() == "DetailFragment") {
            // Leaving the detail screen by back resets the shared mods position to the first item.
            bigModsSmokePos = 0
        }
    }

    private fun onFavoritesClicked() {
        topSmokeClicked(true)
    }


    private fun onModsClicked() {
        topSmokeClicked(false)
    }

    /**
     * When true, favorites is shown as selected with black text and the button background. When
     * false, mods gets that styling and the other button gets the purple background.
     */
    private fun topSmokeClicked(flag: Boolean){
        if (flag){
            binding.bigSmokeFavoritesTopButton.setTextColor(Color.BLACK)
            binding.bigSmokeModsTopButton.setTextColor(Color.parseColor("#90608B"))

            binding.bigSmokeFavoritesTopButton.background = getDrawable(R.drawable.background_button)
            binding.bigSmokeModsTopButton.background = getDrawable(R.drawable.background_top_purple)

        }else {
            binding.bigSmokeModsTopButton.setTextColor(Color.BLACK)
            binding.bigSmokeFavoritesTopButton.setTextColor(Color.parseColor("#90608B"))

            binding.bigSmokeModsTopButton.background = getDrawable(R.drawable.background_button)
            binding.bigSmokeFavoritesTopButton.background = getDrawable(R.drawable.background_top_purple)

        }
    }

    private fun setBigBottomSmokeNavigation(filler: String) {
        // Paper is initialised once here in onCreate, before any later storage access through this
        // context.
        Paper.init(this)

        binding.bigSmokeFavoritesTopButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                tryNavigateToFavorite()
            }
        })
        for (i in filler.toCharArray()) {
            Log.e("e", i.toString())
        }
        binding.bigSmokeModsTopButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                tryNavigateToMods()
            }
        })
    }
    /**
     * NavController.navigate throws IllegalArgumentException when the current destination lacks
     * the action. Each attempt is caught on its own, so the second one runs even after the first
     * has already moved to a new destination. The styling here changes before navigating, so it
     * changes even when both attempts fail.
     */
    private fun tryNavigateToFavorite() {
        try {
            onFavoritesClicked()
            bigNavSmokeController.navigate(R.id.action_firstFragment_to_secondFragment)

        } catch (e: Exception) {
            Log.e("Top bar exception", e.toString())
        }

        try {
            onFavoritesClicked()
            bigNavSmokeController.navigate(R.id.action_detailFragment_to_secondFragment)
        }catch (e: Exception){

        }

    }

    /**
     * Here styling comes after navigate, so the mods button is highlighted only when one of the
     * two actions succeeds.
     */
    private fun tryNavigateToMods() {
        try {
            bigNavSmokeController.navigate(R.id.action_secondFragment_to_firstFragment)
            onModsClicked()
        } catch (e: Exception) {

        }

        try {
            bigNavSmokeController.navigate(R.id.action_detailFragment_to_firstFragment)
            onModsClicked()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * These values live for the whole process and are shared with every screen that reads them.
     */
    companion object{
        var bigModsSmokePos = 0
        var favoriteBigModsSmokePos = 0
    }

}
