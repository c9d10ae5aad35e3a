package de.velrato.boschsi.chargeandpay.android.network;

import android.content.Context;
import android.text.TextUtils;

import com.bosch.si.boschapp.R;
import com.google.gson.Gson;

import de.velrato.boschsi.chargeandpay.android.shared.api.model.ErrorResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Turns non-2xx responses into one error message and passes it to onFailure, so subclasses handle
 * server and network errors in one place.
 */
public abstract class ErrorHandlingCallback<T> implements Callback<T>
{
    protected static final Logger logger = LoggerFactory.getLogger(ErrorHandlingCallback.class);
    private final Context context;
    private String errorMessage;
    private ErrorResponse errorResponse;

    public ErrorHandlingCallback(Context context)
    {
        this.context = context;
    }

    /**
     * Builds the message as the top-level message, then a blank line and one bullet per entry,
     * e.g. "Invalid" + "\n\n• Email taken".
     */
    private void parseErrorResponse(Object parsedBody)
    {
        // This cast throws if the object is not an ErrorResponse; the caller catches it and uses
        // the fallback text.
        errorResponse = (ErrorResponse) parsedBody;

        StringBuilder outMessageBuilder = new StringBuilder();

        if (getErrorResponse().getMessage() != null)
        {
            outMessageBuilder.append(getErrorResponse().getMessage());
        }

        if (getErrorResponse().getErrors() != null)
        {
            outMessageBuilder.append('\n');

            for (ErrorResponse.Error error : getErrorResponse().getErrors())
            {
                outMessageBuilder.append("\n\u2022 ");
                outMessageBuilder.append(error.getMessage());
            }
        }

        errorMessage = outMessageBuilder.toString();
    }

    /**
     * Set or override current error message considering some error codes
     *
     * @param response response from the server to get the error code
     */
    private void resolveErrorMessage(Response<T> response)
    {
        // 401 and 404 always replace any server text with a fixed message; other codes keep the
        // parsed message or fall back.
        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED)
        {
            errorMessage = context.getString(R.string.authentication_failed);
        }
        else if (response.code() == HttpURLConnection.HTTP_NOT_FOUND)
        {
            errorMessage = context.getString(R.string.default_connection_error);
        }
        else if (!TextUtils.isEmpty(errorMessage))
        {
            // there is already an error, it can be used
        }
        else
        {
            // use fallback error message
            errorMessage = context.getString(R.string.dialog_fallback_desc);
        }
    }

    private String readResponseBody(ResponseBody responseBody)
    {
        StringBuilder builder = new StringBuilder();
        // Lines are joined without separators, so the result is meant for JSON parsing, not for
        // display.
        BufferedReader reader = new BufferedReader(new InputStreamReader(responseBody.byteStream()));
        String line;
        try
        {
            while ((line = reader.readLine()) != null)
            {
                builder.append(line);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return builder.toString();
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response)
    {
        logger.debug("callback onResponse code(): {}", response.code());
        logger.debug("callback onResponse errorBody(): {}", response.errorBody());
        logger.debug("callback onResponse message(): {}", response.message());
        logger.debug("callback onResponse isSuccessful(): {}", response.isSuccessful());

        int responseCode = response.code();
        // The status code is read before this check, so a null response fails earlier.
        if (response != null && response.isSuccessful())
        {
            // it is successful, just return
        }
        else  //error case
        {
            String responseErrorBody = readResponseBody(response.errorBody());

            logger.debug("callback onResponse responseErrorBody: {}", responseErrorBody);

            if (!TextUtils.isEmpty(responseErrorBody))
            {
                try
                {
                    Gson gson = new Gson();
                    // Gson returns null for a body that is only whitespace; the cast in
                    // parseErrorResponse then fails and the fallback text is used.
                    parseErrorResponse(gson.fromJson(responseErrorBody, ErrorResponse.class));
                }
                catch (Exception ex)
                {
                    errorMessage = context.getString(R.string.dialog_fallback_desc);
                }
            }

            // Runs after parsing so that the status-code rules can override the server text.
            resolveErrorMessage(response);

            if (!TextUtils.isEmpty(errorMessage))
            {
                Throwable createdError = new Throwable(errorMessage);
                // Turns the message into a Throwable with the same text, so onFailure can tell it
                // apart from a real network failure.
                onFailure(call, createdError);
            }
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t)
    {
        logger.debug("callback onFailure getMessage(): {}", t.getMessage());
        logger.debug("callback onFailure getCause(): {}", t.getCause());

        // A Throwable carrying the text already stored came from onResponse, so the server-derived
        // message is kept instead of being replaced.
        if (!TextUtils.isEmpty(getErrorMessage()) && !TextUtils.isEmpty(t.getMessage())
            && getErrorMessage().equals(t.getMessage()))
        {
            // Next message call not needed
        }
        else
        {
            if (t instanceof UnknownHostException)
            {   // to notify user about no internet connection
                errorMessage = context.getString(R.string.dialog_no_internet);
            }
            else if (t instanceof SocketTimeoutException)
            {   // server took too much time to load things
                errorMessage = context.getString(R.string.timeout);
            }
            else
            {
                // used for every dev related error, message from exception and backend will be overwritten
                errorMessage = context.getString(R.string.default_connection_error);
            }
        }
    }

    /**
     * The object which is received or created in case of error and includes error related information.
     *
     * @return if value not set, the returning value is null
     */
    public ErrorResponse getErrorResponse()
    {
        return errorResponse;
    }

    /**
     * The error message which could be from {@link ErrorResponse} or via
     * {@link Throwable}
     * or a fallback message in special cases like a failed authentication
     *
     * @return if value not set, the returning value is null
     */
    public String getErrorMessage()
    {
        return errorMessage;
    }
}
