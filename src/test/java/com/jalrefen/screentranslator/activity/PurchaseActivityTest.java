/*
 * Opens PurchaseActivity with its own createIntent and checks that the status text follows the
 * Billing flag. The text reads unpaid before and after a buy click, and purchased once the flag is
 * set and buy is clicked again.
 */
package com.jalrefen.screentranslator.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.jalrefen.screentranslator.R;
import com.jalrefen.standin.Billing;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The billing stand-in answers unpaid, and the purchase screen says so. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

    /**
     * The purchased flag is set through a static call and outlives the test, so it is reset here
     * even when an assert fails.
     */
    @After
    public void tearDown() {
        Billing.setPurchased(false);
    }

    @Test
    public void billingAnswersUnpaidAndTheScreenSaysSo() {
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class,
                PurchaseActivity.Companion.createIntent(Screen.app())).setup().get();
        TextView status = activity.findViewById(R.id.purchase_status);
        assertEquals(activity.getString(R.string.not_purchased), status.getText().toString());
        activity.findViewById(R.id.buy).performClick();
        assertEquals(activity.getString(R.string.not_purchased), status.getText().toString());

        Billing.setPurchased(true);
        activity.findViewById(R.id.buy).performClick();
        assertEquals(activity.getString(R.string.purchased), status.getText().toString());
    }
}
