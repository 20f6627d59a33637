/*
 * Shows one mod's title, description and asset image, taking the mod from the liked list or from
 * the catalogue depending on which screen lies below it in the back stack.
 */
package blo.ckm.akermn96

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment

/**
 * One mod. "position" is an index into the list that the screen before showed: the liked mods when
 * it was favorites, else the catalogue.
 */
class DetailFragment : Fragment(R.layout.big_smoke_mod_detail) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Only secondFragment below means favorites; any other entry, or none, means the
        // catalogue. Example: with favorites holding catalogue mods 0 and 2, position 1 shows mod
        // 2.
        val fromFavorites = NavHostFragment.findNavController(this).previousBackStackEntry?.destination?.id == R.id.secondFragment
        val mods = if (fromFavorites) BigDatabaseSmokeRepository.bigGetLikedSmokeMods() else Consts.bigSmokeMods
        advice.bigModsSmokePos = requireArguments().getInt("position")
        // A position past the end of the chosen list throws here.
        val mod = mods[advice.bigModsSmokePos]
        view.findViewById<TextView>(R.id.big_smoke_detail_title).text = mod.big_smoke_title_mod_cj
        view.findViewById<TextView>(R.id.big_smoke_detail_desc).text = mod.big_smoke_description_mod_cj
        // use closes the asset stream once the drawable is built.
        requireContext().assets.open("house/" + mod.big_smoke_image_name_cj).use {
            view.findViewById<ImageView>(R.id.big_smoke_detail_image).setImageDrawable(Drawable.createFromStream(it, null))
        }
    }
}
