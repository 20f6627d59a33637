package blo.ckm.akermn96

import io.paperdb.Paper

/** The liked mods, kept in Paper's default book (initialised in advice), in the order they were liked. */
object BigDatabaseSmokeRepository {
    private const val BIG_LIKED_SMOKE_MODS = "big_liked_smoke_mods"

    fun bigGetLikedSmokeMods(): List<BigSmokeCj> = Paper.book().read(BIG_LIKED_SMOKE_MODS, listOf<BigSmokeCj>())!!

    fun checkBigModSmokeIsLiked(bigSmokeCj: BigSmokeCj) = bigSmokeCj in bigGetLikedSmokeMods()

    fun bigAddSmokeItem(bigSmokeCj: BigSmokeCj) {
        Paper.book().write(BIG_LIKED_SMOKE_MODS, bigGetLikedSmokeMods() + bigSmokeCj)
    }

    fun bigRemoveSmokeModsFromDatabase(bigSmokeCj: BigSmokeCj) {
        Paper.book().write(BIG_LIKED_SMOKE_MODS, bigGetLikedSmokeMods() - bigSmokeCj)
    }
}
