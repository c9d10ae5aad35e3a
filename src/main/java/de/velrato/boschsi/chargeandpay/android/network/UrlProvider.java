/*
 * Supplies base URLs for the services: the main API URL comes from the current service stored in
 * UserPreferences, the others from string resources. Every getter returns null when the context is
 * null.
 */
package de.velrato.boschsi.chargeandpay.android.network;

import android.content.Context;
import android.text.TextUtils;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.shared.util.UserPreferences;

public class UrlProvider
{
    /**
     * Reads the current service up to three times; a missing service or an empty URL gives null
     * rather than an empty string.
     */
    public static final String getConfiguredBaseUrl(Context context)
    {
        String result = null;

        if (context != null)
        {
            UserPreferences userPreferences = new UserPreferences(context);

            if (null != userPreferences.getCurrentService() && !TextUtils.isEmpty(userPreferences
                    .getCurrentService().getUrl()))
            {
                result = userPreferences.getCurrentService().getUrl();
            }
        }

        return result;
    }

    /**
     * Read from a string resource, so the feedback URL is fixed per build rather than per user.
     */
    public static String getFeedbackServiceUrl(final Context context)
    {
        String result = null;

        if (context != null)
        {
            result = context.getString(R.string.feedback_service_base_url);
        }

        return result;
    }

    public static String getGoogleDirectionsUrl(final Context context)
    {
        String result = null;

        if (context != null)
        {
            result = context.getString(R.string.google_api_direction);
        }

        return result;
    }

    public static String getGooglePlacesUrl(Context context)
    {
        String result = null;

        if (context != null)
        {
            result = context.getString(R.string.google_api_place);
        }

        return result;
    }
}
