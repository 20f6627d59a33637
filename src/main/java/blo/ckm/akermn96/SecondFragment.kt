/*
 * Fills the shared list layout with the liked mods, read from Paper when the view is made and kept
 * in liking order, so row indexes match the list DetailFragment looks up.
 */
package blo.ckm.akermn96

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView

/** Favorites: the liked mods. */
class SecondFragment : Fragment(R.layout.big_smoke_mods_list) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RecyclerView>(R.id.big_smoke_mods_recycler).adapter =
            MainBigSmokeAdap(BigDatabaseSmokeRepository.bigGetLikedSmokeMods(), NavHostFragment.findNavController(this))
    }
}
