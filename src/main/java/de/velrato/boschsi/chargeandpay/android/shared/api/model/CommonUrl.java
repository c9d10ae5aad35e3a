/*
 * Holds the GTC, privacy policy, imprint and FAQ link sets, loaded from a JSON asset bundled with
 * the app and shared as a lazily created singleton. The first call to getInstance fixes the
 * content for the rest of the process. That synchronized call creates the object, reads and parses
 * the asset when a context is given, and caches the result.
 */
package de.velrato.boschsi.chargeandpay.android.shared.api.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class CommonUrl {
    @Expose
    @SerializedName("GTC")
    private CommonUrlItem gtcList = null;
    @Expose
    @SerializedName("PRIVACYPOLICY")
    private CommonUrlItem ppList = null;
    @Expose
    @SerializedName("IMPRINT")
    private CommonUrlItem imprint = null;
    @Expose
    @SerializedName("FAQ")
    private CommonUrlItem faq = null;

    private CommonUrl() {
    }

    private static CommonUrl commonUrl;

    public static synchronized CommonUrl getInstance(Context context) {
        // Load the static urls from the bundled staticUrl.json asset.
        if (commonUrl == null) {
            // The empty instance is assigned before reading. A null context, a missing asset or a
            // parse error therefore leaves a cached object whose four items are all null, and
            // later calls do not retry.
            commonUrl = new CommonUrl();
            if (context != null) {
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(
                        new InputStreamReader(context.getAssets().open("staticUrl.json"),
                            Charset.forName("UTF-8")));
                    final Gson gson = new Gson();
                    // Gson creates its own instance through the private constructor and replaces
                    // the placeholder.
                    commonUrl = gson.fromJson(reader, CommonUrl.class);
                } catch (final Exception e) {
                } finally {
                    // Closing is attempted whether or not parsing succeeded, and any failure to
                    // close is ignored.
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (final IOException logOrIgnore) {
                        }
                    }
                }
            }
        }
        return commonUrl;
    }

    public CommonUrlItem getFAQ() {
        return faq;
    }

    public CommonUrlItem getGTC() {
        return gtcList;
    }

    public CommonUrlItem getImprint() {
        return imprint;
    }

    public CommonUrlItem getPP() {
        return ppList;
    }

    public void setFAQ(CommonUrlItem faq) {
        this.faq = faq;
    }

    public void setGTC(CommonUrlItem gtcList) {
        this.gtcList = gtcList;
    }

    public void setImprint(CommonUrlItem imprint) {
        this.imprint = imprint;
    }

    public void setPP(CommonUrlItem ppList) {
        this.ppList = ppList;
    }
}
