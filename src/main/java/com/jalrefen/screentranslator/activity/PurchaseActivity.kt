/*
 * Shows the purchase state in a text view and starts a purchase when the buy button is tapped. The
 * state shown at first comes from PurchaseHelper; after a tap, it is the Boolean that
 * Billing.purchase returns.
 */
package com.jalrefen.screentranslator.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.TextView
import com.jalrefen.screentranslator.R
import com.jalrefen.screentranslator.util.PurchaseHelper
import com.jalrefen.standin.Billing

/**
 * Shows whether the app is purchased, and asks the billing service to buy it.
 */
class PurchaseActivity : AppCompatActivity() {
    lateinit var purchaseStatus: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase)
        purchaseStatus = findViewById(R.id.purchase_status) as TextView
        // The status is updated from the Boolean that purchase returns.
        findViewById<View>(R.id.buy).setOnClickListener { showStatus(Billing.purchase(this)) }
        // The first status comes from PurchaseHelper.
        showStatus(PurchaseHelper.isPurchased(this))
    }

    private fun showStatus(purchased: Boolean) {
        purchaseStatus.setText(if (purchased) R.string.purchased else R.string.not_purchased)
    }

    companion object {

        /**
         * The intent other screens use to open this one.
         */
        fun createIntent(context: Context): Intent = Intent(context, PurchaseActivity::class.java)
    }
}
