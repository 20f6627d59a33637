package blo.ckm.akermn96.databinding

import android.view.View
import android.widget.Button

import androidx.databinding.ViewDataBinding

import blo.ckm.akermn96.R

/** Binding of layout big_activity_smoke_main, as the data binding compiler would make it. */
class BigActivitySmokeMainBinding(root: View) : ViewDataBinding(root) {
    val bigSmokeFavoritesTopButton: Button = root.findViewById(R.id.big_smoke_favorites_top_button)
    val bigSmokeModsTopButton: Button = root.findViewById(R.id.big_smoke_mods_top_button)
}
