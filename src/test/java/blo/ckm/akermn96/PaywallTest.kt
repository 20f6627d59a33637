/*
 * Checks the paywall, recommendation, against the billing client's companion state, which each
 * test empties first. It covers the blocker view, price texts, looping video, the continue button,
 * purchase updates and the policy links. A PURCHASED evangelion subscription of this app opens
 * advice and finishes the page; other products, pending purchases and cancelled updates leave the
 * page in place.
 */
package blo.ckm.akermn96

import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import android.widget.VideoView

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVideoView

@RunWith(RobolectricTestRunner::class)
class PaywallTest {
    private val subs = BillingClient.SkuType.SUBS
    private val purchased = Purchase.PurchaseState.PURCHASED

    @Before
    fun unpaid() {
        BillingClient.purchases.clear()
        BillingClient.catalogue.clear()
    }

    /**
     * setup() runs the page through its lifecycle; the test that needs the state before billing
     * answers uses create() alone instead.
     */
    private fun paywall() = Robolectric.buildActivity(recommendation::class.java).setup().get()

    private fun text(page: recommendation, id: Int) = page.findViewById<TextView>(id).text.toString()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun unpaidPaywallShowsTheCatalogPriceAndLoopsTheVideo() {
        // Only a catalogue entry matching the queried type and SKU is found, and its price fills
        // both disclaimer texts.
        BillingClient.catalogue += SkuDetails("evangelion", subs, "4.99$")
        val page = paywall()
        assertEquals(View.GONE, page.findViewById<View>(R.id.blocker).visibility)
        assertEquals("Unlock every mod for 4.99$ a month.", text(page, R.id.main_disclaimer_text_view))
        assertEquals("The subscription renews at 4.99$ a month until you cancel it.", text(page, R.id.sec_disclaimer_text_view))
        val video = shadowOf(page.findViewById<VideoView>(R.id.video))
        // The video plays from the raw resource through an android.resource URI built from the
        // package name and the resource id.
        assertEquals("android.resource://blo.ckm.akermn96/" + R.raw.video, video.videoURIString)
        assertEquals(ShadowVideoView.START, video.currentVideoState)
        val player = MediaPlayer()
        // The prepared listener is driven by hand with a fresh player to check that it turns on
        // looping.
        video.onPreparedListener.onPrepared(player)
        assertTrue(player.isLooping)
        // Continue with the SKU known launches the flow; the stand-in cancels it: no toast, no screen.
        page.findViewById<View>(R.id.animated_text).performClick()
        // idle delivers the USER_CANCELED update that the billing client posts after launching the
        // flow.
        idle()
        assertNull(ShadowToast.getLatestToast())
        assertNull(shadowOf(page).nextStartedActivity)
    }

    @Test
    fun blockerCoversThePageUntilSetupAndOtherProductsDoNotPass() {
        // Purchased, but with SKU other: it passes the package check yet must not open advice.
        BillingClient.purchases[subs] = mutableListOf(Purchase("other", "blo.ckm.akermn96", purchased, "t"))
        val controller = Robolectric.buildActivity(recommendation::class.java).create()
        // Billing answers are posted, so right after create the blocker still covers the page;
        // idle delivers setup and hides it.
        assertEquals(View.VISIBLE, controller.get().findViewById<View>(R.id.blocker).visibility)
        idle()
        assertEquals(View.GONE, controller.get().findViewById<View>(R.id.blocker).visibility)
        assertNull(shadowOf(controller.get()).nextStartedActivity)
    }

    @Test
    fun purchasedSubscriptionGoesStraightToTheMainScreen() {
        BillingClient.purchases[subs] = mutableListOf(Purchase("evangelion", "blo.ckm.akermn96", purchased, "t"))
        val page = paywall()
        assertEquals(advice::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
        assertTrue(page.isFinishing)
    }

    @Test
    fun continueWithoutSkuShowsTheToast() {
        val page = paywall()
        // With nothing in the catalogue, the texts show 25.99$ as the price.
        assertEquals("Unlock every mod for 25.99$ a month.", text(page, R.id.main_disclaimer_text_view))
        page.findViewById<View>(R.id.animated_text).performClick()
        assertEquals(page.getString(R.string.my_sku_is_empty), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun onlyAnOkPurchasedUpdateIsAcknowledgedAndOpensTheMainScreen() {
        val page = paywall()
        val bought = mutableListOf(Purchase("evangelion", "blo.ckm.akermn96", purchased, "t"))
        // A cancelled result with a purchased list and an OK result with a pending purchase both
        // leave the page; only OK with PURCHASED opens advice, once idle runs the posted work.
        page.onPurchasesUpdated(BillingResult(BillingClient.BillingResponseCode.USER_CANCELED), bought)
        page.onPurchasesUpdated(BillingResult(BillingClient.BillingResponseCode.OK),
            mutableListOf(Purchase("evangelion", "blo.ckm.akermn96", Purchase.PurchaseState.PENDING, "t")))
        idle()
        assertNull(shadowOf(page).nextStartedActivity)
        page.onPurchasesUpdated(BillingResult(BillingClient.BillingResponseCode.OK), bought)
        idle()
        assertEquals(advice::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
    }

    @Test
    fun policyTextsOpenTheirLinks() {
        val page = paywall()
        // Each policy view id is paired with its link string; a click must start ACTION_VIEW on
        // that parsed URI.
        for ((id, link) in listOf(R.id.privacy_policy_text to R.string.privacy_policy_link, R.id.terms_of_use_text to R.string.terms_ouf_use_link)) {
            page.findViewById<View>(id).performClick()
            val opened = shadowOf(page).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, opened.action)
            assertEquals(Uri.parse(page.getString(link)), opened.data)
        }
    }
}
