/*
 * Shows a list of BigSmokeCj items as rows and lets each row open a detail screen or toggle its
 * liked state. Binding fills the title and description, loads the preview image from the app
 * assets, sets the like icon from BigDatabaseSmokeRepository, and then attaches the click
 * listeners. A row tap passes the row's adapter position to the detail destination in a Bundle. A
 * like tap adds the item to the repository or removes it, and swaps the icon to match.
 */
package blo.ckm.akermn96

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.recyclerview.widget.RecyclerView

import java.io.IOException

/**
 * The list is read on every getItemCount and bind call, so assigning a new list changes what later
 * binds show, but it does not redraw rows by itself.
 */
class MainBigSmokeAdap(var bigModsSmokeList: List<BigSmokeCj>,
                       private val bigNavSmokeController: NavController) : RecyclerView.Adapter<MainBigSmokeAdap.BigAllSmokeModsViewHolder>(){

    class BigAllSmokeModsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

        private val bigImageSmokePreview: ImageView = itemView.findViewById(R.id.big_image_smoke_preview)
        private val bigTextSmokeViewTitle: TextView = itemView.findViewById(R.id.big_text_smoke_view_title)
        private val bigTextSmokeViewDesc: TextView = itemView.findViewById(R.id.big_text_smoke_view_desc)
        private val bigButtonSmokeSetLike: ImageView = itemView.findViewById(R.id.big_image_smoke_like)

        fun bindCjSmokeCj(bigSmokeBigSmokeCj: BigSmokeCj, bigNavSmokeController: NavController){

            bindSmoke(bigSmokeBigSmokeCj, bigNavSmokeController)

        }

        /**
         * Listeners are attached last and replaced on every bind, so each click acts on the item
         * from this holder's latest bind.
         */
        private fun bindSmoke(bigSmokeBigSmokeCj: BigSmokeCj, bigNavSmokeController: NavController) {
            setBigTextsSmoke(bigSmokeBigSmokeCj)
            setBigModSmokeImage(bigSmokeBigSmokeCj)
            setBigLikeSmokeStatus(bigSmokeBigSmokeCj)

            setBigListenersSmoke(this, bigNavSmokeController, bigSmokeBigSmokeCj)
        }

        private fun setBigTextsSmoke(bigSmokeBigSmokeCj: BigSmokeCj){
            bigTextSmokeViewTitle.setText(bigSmokeBigSmokeCj.big_smoke_title_mod_cj)
            bigTextSmokeViewDesc.setText(bigSmokeBigSmokeCj.big_smoke_description_mod_cj)
        }

        private fun setBigListenersSmoke(holderRef: BigAllSmokeModsViewHolder, bigNavSmokeController: NavController, bigSmokeBigSmokeCj: BigSmokeCj){
            holderRef.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    holderRef.bigNavigateSmoke(holderRef, bigNavSmokeController)
                }
            })


            holderRef.bigButtonSmokeSetLike.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    holderRef.bigPerformSmokeLikeClick(bigSmokeBigSmokeCj)
                }
            })
        }


        private fun bigNavigateSmoke(holder: BigAllSmokeModsViewHolder, bigNavSmokeController: NavController) {
            holder.pairSmokeAndCj(holder, bigNavSmokeController)
        }

        private fun pairSmokeAndCj(holder: BigAllSmokeModsViewHolder, bigNavSmokeController: NavController) {
            // The position is read at tap time, not at bind time, so the third visible row sends 2
            // under the key "position".
            val pair = Pair("position", holder.position)
            val bundle = bundleOf(pair)
            // The first and the second fragment both hold an action with this id, so rows of the
            // list and of favorites open the detail. A second quick tap, once the detail is the
            // current destination, finds no such action and does nothing.
            if (bigNavSmokeController.currentDestination?.getAction(R.id.action_firstFragment_to_detailFragment) != null)
                bigNavSmokeController.navigate(R.id.action_firstFragment_to_detailFragment, bundle)
        }

        /**
         * This acts as a toggle: a liked item is removed and gets the disliked icon, and any other
         * item is added and gets the liked icon, so two taps restore the starting state.
         */
        private fun bigPerformSmokeLikeClick(bigSmokeBigSmokeCj: BigSmokeCj) {
            if (BigDatabaseSmokeRepository.checkBigModSmokeIsLiked(bigSmokeBigSmokeCj)) {
                BigDatabaseSmokeRepository.bigRemoveSmokeModsFromDatabase(bigSmokeBigSmokeCj)
                bigButtonSmokeSetLike.setImageResource(R.drawable.big_icon_mod_disliked)
            } else {
                BigDatabaseSmokeRepository.bigAddSmokeItem(bigSmokeBigSmokeCj)
                bigButtonSmokeSetLike.setImageResource(R.drawable.big_icon_mod_liked)
            }
        }

        /**
         * Only the liked icon is ever set here, so an unliked item keeps whatever icon the
         * inflated layout gives.
         */
        private fun setBigLikeSmokeStatus(bigSmokeBigSmokeCj: BigSmokeCj){
            if (BigDatabaseSmokeRepository.checkBigModSmokeIsLiked(bigSmokeBigSmokeCj)) {
                bigButtonSmokeSetLike.setImageResource(R.drawable.big_icon_mod_liked)
            }
        }

        private fun setBigModSmokeImage(bigSmokeBigSmokeCj: BigSmokeCj){

            try {
                // Assets are looked up under the "house/" folder, so an image name of "a.png"
                // opens "house/a.png".
                val ims = itemView.context.assets.open("house/" + bigSmokeBigSmokeCj.big_smoke_image_name_cj)

                // The use block closes the stream even if decoding throws.
                // Drawable.createFromStream returns null for undecodable data, which clears the
                // preview.
                val d = ims.use { Drawable.createFromStream(it, null) }

                bigImageSmokePreview.setImageDrawable(d)
            }catch (ex: IOException){
                // A missing asset throws IOException, which leaves the preview as it was while the
                // texts and like icon stay bound.
                return
            }

        }


    }

    /**
     * attachToRoot is false because RecyclerView adds the row view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BigAllSmokeModsViewHolder {
        val bigAllSmokeModsViewHolder = BigAllSmokeModsViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.big_mod_smoke_item,
                parent,
                false
            )
        )

        return bigAllSmokeModsViewHolder
    }

    override fun onBindViewHolder(holder: BigAllSmokeModsViewHolder, position: Int) {
        bigBindSmokeMod(holder, position, bigNavSmokeController)
    }

    private fun bigBindSmokeMod(holder: BigAllSmokeModsViewHolder, position: Int, bigNavSmokeController: NavController) {
        holder.bindCjSmokeCj(bigModsSmokeList[position], bigNavSmokeController)
        // The holder is marked non-recyclable, so it is not handed back to this adapter for
        // another position.
        holder.setIsRecyclable(false)
    }

    override fun getItemCount(): Int {
        return bigModsSmokeList.size
    }

}
