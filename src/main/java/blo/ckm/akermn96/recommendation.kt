/*
 * Runs a subscription paywall. After setup, click listeners are attached and billing connects. If
 * a purchased "evangelion" subscription already exists, the user goes straight to the advice
 * screen. Otherwise the blocker overlay is hidden and the product's details are fetched to fill in
 * the price text. Tapping the animated view starts the billing flow once those details have
 * loaded. A matching purchased result is stored in myPurchase and acknowledged, and a successful
 * acknowledgement opens advice and finishes. A looping background video is set up on every resume.
 */
package blo.ckm.akermn96

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener

import pl.droidsonroids.gif.GifImageView

class recommendation : AppCompatActivity(), View.OnClickListener,
    PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {
    /**
     * Every query and purchase check in this class uses the subscription type.
     */
    private val skuType = BillingClient.SkuType.SUBS

    private val OK = BillingClient.BillingResponseCode.OK

    lateinit var myFirstBilling: BillingClient

    /**
     * Set only when the details query returns the matching product; continueButtonClicked checks
     * isInitialized before launching a purchase.
     */
    private lateinit var myFirstSku: SkuDetails

    /**
     * Assigned by checkPurchasesList just before onPurchasesUpdated reads its token.
     */
    private lateinit var myPurchase: Purchase

    private val myCoolIdentifier = "evangelion"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_billing_page)
        setupListeners()
        setupBillingClient()
    }

    private fun setupBillingClient() {
        myFirstBilling = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build()
        myFirstBilling.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(p0: BillingResult) {
                // A non-OK setup result leaves the blocker overlay in place and does nothing else.
                if (checkBillingResult(p0)) {
                    if (checkPreviousTransactions()) {
                        startMainActivity()
                    } else {
                        showBillingPage()
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    private fun showBillingPage() {
        findViewById<FrameLayout>(R.id.blocker).visibility = View.GONE
        updatePrices()
    }

    private fun updatePrices() {
        // Asks for the details of this one product id. The callback arrives later, and until then
        // myFirstSku stays uninitialized.
        myFirstBilling.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setType(skuType).setSkusList(listOf(myCoolIdentifier)).build(), object : SkuDetailsResponseListener {
            override fun onSkuDetailsResponse(p0: BillingResult, p1: List<SkuDetails>?) {
                if (checkBillingResult(p0)) {
                    p1?.forEach {
                        if (it.sku == myCoolIdentifier) {
                            myFirstSku = it
                            // The literal "25.99$" in each disclaimer string is swapped for the
                            // store's formatted price. For example, a text reading "only 25.99$"
                            // with price "€4,99" becomes "only €4,99".
                            findViewById<TextView>(R.id.main_disclaimer_text_view).text = resources.getString(R.string.primary_billing_disclaimer_text).replace("25.99$",myFirstSku.price)
                            findViewById<TextView>(R.id.sec_disclaimer_text_view).text = resources.getString(R.string.sec_billing_disclaimer_text).replace("25.99$",myFirstSku.price)
                        }
                    }
                }
            }
        })
    }

    private fun checkPreviousTransactions(): Boolean {
        // Returns true on the first purchased entry with this product id; a null or empty list
        // gives false.
        val queryResult = myFirstBilling.queryPurchases(skuType)
        queryResult.purchasesList?.forEach {
            if (it.sku == myCoolIdentifier && it.purchaseState == Purchase.PurchaseState.PURCHASED) {
                return true
            }
        }
        return false
    }

    private fun setupListeners() {
        findViewById<TextView>(R.id.privacy_policy_text).setOnClickListener(this)
        findViewById<TextView>(R.id.terms_of_use_text).setOnClickListener(this)
        findViewById<GifImageView>(R.id.animated_text).setOnClickListener(this)
    }

    override fun onClick(p0: View?) {
        // A null view gives a null id, which matches no branch, so the click is ignored.
        when (p0?.id) {
            R.id.privacy_policy_text -> privacyPolicyClick()
            R.id.terms_of_use_text -> termOfUseClick()
            R.id.animated_text -> continueButtonClicked()
        }
    }

    private fun continueButtonClicked() {
        // Tapping before the details query has answered shows a toast instead of launching
        // billing.
        if (::myFirstSku.isInitialized) {
            launchBill()
        } else {
            showToast(resources.getString(R.string.my_sku_is_empty))
        }
    }

    private fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    private fun launchBill() {
        // The outcome is delivered to onPurchasesUpdated, because this activity was set as the
        // listener when the client was built.
        myFirstBilling.launchBillingFlow(this, BillingFlowParams.newBuilder().setSkuDetails(myFirstSku).build())
    }

    private fun termOfUseClick() {
        openBrowser(Uri.parse(resources.getString(R.string.terms_ouf_use_link)))
    }

    private fun openBrowser(link: Uri) {
        startActivity(Intent(Intent.ACTION_VIEW, link))
    }

    private fun privacyPolicyClick() {
        openBrowser(Uri.parse(resources.getString(R.string.privacy_policy_link)))
    }

    override fun onPurchasesUpdated(p0: BillingResult, p1: MutableList<Purchase>?) {
        if (checkBillingResult(p0)) {
            // checkPurchasesList must run first, because it assigns myPurchase, whose token is
            // read on the next line. Only the first purchased match is acknowledged.
            if (checkPurchasesList(p1)) {
                myFirstBilling.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(myPurchase.purchaseToken).build(), this)
            }
        }
    }

    private fun checkPurchasesList(p1: MutableList<Purchase>?): Boolean {
        p1?.forEach {
            // Entries in any other state, such as pending, are skipped and leave myPurchase
            // unchanged.
            if (it.sku == myCoolIdentifier && it.purchaseState == Purchase.PurchaseState.PURCHASED) {
                myPurchase = it
                return true
            }
        }
        return false
    }

    private fun checkBillingResult(p0: BillingResult): Boolean {
        return p0.responseCode == OK
    }

    override fun onAcknowledgePurchaseResponse(p0: BillingResult) {
        // On a failed acknowledgement the user stays on the paywall.
        if (checkBillingResult(p0)) {
            startMainActivity()
        }
    }

    private fun startMainActivity() {
        startActivity(Intent(this, advice::class.java))
        // Finishing removes the paywall from the back stack, so Back does not return to it.
        finish()
    }

    private fun displayVideo() {
        // Builds an android.resource URI that points at the raw video bundled in this package.
        val video = Uri.parse("android.resource://" + packageName + "/" + R.raw.video)
        findViewById<VideoView>(R.id.video).setVideoURI(video)
        findViewById<VideoView>(R.id.video).setOnPreparedListener {
            // Looping is set once the player is prepared, so the clip repeats without end.
            it.isLooping = true
        }
        findViewById<VideoView>(R.id.video).start()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, so the video URI and playback are set up again
        // each time.
        displayVideo()
    }
}
