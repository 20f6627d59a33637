package blo.ckm.akermn96

/** One mod; equal mods are the same mod, which is how the liked ones are found in Paper. */
data class BigSmokeCj(
    val big_smoke_title_mod_cj: String,
    val big_smoke_description_mod_cj: String,
    val big_smoke_image_name_cj: String
)
