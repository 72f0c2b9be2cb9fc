/*
 * Fills the details text view of the shared server layout with the privacy policy string, and
 * reads nothing from the intent or from shared state.
 */
package com.zennodor.thailandvpnfreeunlimitedvpnproxy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zennodor.thailandvpnfreeunlimitedvpnproxy.R;

public class PFPE_PrivacyPolicy extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the details text is set on this layout, so the quality image keeps whatever the
        // layout itself gives it.
        setContentView(R.layout.slftch_activity_server);
        ((TextView) findViewById(R.id.details)).setText(R.string.privacy_policy);
    }
}
