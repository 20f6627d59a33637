package blo.ckm.akermn96.databinding

import android.view.View
import android.widget.ProgressBar

import androidx.databinding.ViewDataBinding

import blo.ckm.akermn96.R

/** Binding of layout big_smoke_loading_screen, as the data binding compiler would make it. */
class BigSmokeLoadingScreenBinding(root: View) : ViewDataBinding(root) {
    val bigSmokeAndBigProgressBar: ProgressBar = root.findViewById(R.id.big_smoke_and_big_progress_bar)
}
