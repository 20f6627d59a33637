package blo.ckm.akermn96

import android.content.Context
import android.content.Intent

object Consts {
    /** The mod catalogue; each image name is a file in assets/house/. */
    val bigSmokeMods = listOf(
        BigSmokeCj("Grove Street Skin", "Green clothes for the whole gang.", "grove_skin.png"),
        BigSmokeCj("Lowrider Pack", "Five cars that jump at a button press.", "lowrider_pack.png"),
        BigSmokeCj("Pizza Jetpack", "Fly over the city with a slice in hand.", "jetpack_mod.png")
    )

    /** Opens the main screen. */
    fun startSmoke(context: Context) {
        context.startActivity(Intent(context, advice::class.java))
    }
}
