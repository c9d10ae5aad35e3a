/*
 * Shows Places API autocomplete suggestions in a RecyclerView and feeds them through Android's
 * Filter mechanism. The Filter from getFilter runs performFiltering off the main thread. There
 * findPredictions blocks on a Places request for up to 60 seconds and turns each answer into a
 * Prediction. publishResults then swaps that list in on the main thread and notifies both the
 * SearchListener and the adapter. Bound rows show each prediction's full text with styled matches,
 * and a click hands the current list, the row position and the query's session token to the
 * listener. setListener must be called before any filtering or binding, since the listener is used
 * without null checks.
 */
package de.velrato.boschsi.chargeandpay.android.filter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bosch.si.boschapp.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adapter that handles autocomplete requests through a {@link PlacesClient}.
 * Results are wrapped in {@link Prediction} objects.
 */
public class PlacesAutocompleteAdapter
        extends RecyclerView.Adapter<PlacesAutocompleteAdapter.PredictionViewHolder>
        implements Filterable {

    /**
     * Prefix for every log message written by this adapter.
     */
    private static final String TAG = PlacesAutocompleteAdapter.class.getSimpleName();
    private static final Logger LOGGER = LoggerFactory.getLogger(PlacesAutocompleteAdapter.class);
    /**
     * One shared span passed to getFullText, which applies it to the parts of each suggestion that
     * match the query.
     */
    private static final CharacterStyle BOLD_SPAN = new StyleSpan(Typeface.BOLD);
    /**
     * When null, findPredictions skips the request and returns an empty list.
     */
    private PlacesClient placesClient;

    private Context context;
    private int layoutResId;
    /**
     * Stays null until the first non-empty query, then is replaced as a whole by publishResults;
     * onBindViewHolder and getItemCount read it.
     */
    private ArrayList<Prediction> predictions;
    private SearchListener listener;
    /**
     * Optional search area; when null, requests carry no location bias.
     */
    private LatLngBounds bounds;
    /**
     * A new token is created for every query and handed to the listener when a row is clicked.
     */
    private AutocompleteSessionToken sessionToken;

    /**
     * The activity is kept as the Context for the layout inflater; predictions start as null, so
     * the list is empty until a filter run publishes.
     */
    protected PlacesAutocompleteAdapter(Activity context, int layoutResId, PlacesClient placesClient, LatLngBounds bounds) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.bounds = bounds;
        this.placesClient = placesClient;
    }

    /**
     * Returns places data from the API.
     *
     * Note: This method performs a synchronous request, and thus needs to be called on a
     * worker thread. Method will timeout after 60 seconds. See {@link #getFilter()} for example.
     */
    private ArrayList<Prediction> findPredictions(CharSequence constraint) {
        ArrayList<Prediction> predictions = new ArrayList<>();
        if (this.placesClient != null) {

            // Runs on the filter's worker thread, so the listener must not touch views directly
            // here.
            listener.onSearchStarted();

            // Submit the query to the autocomplete API and retrieve a Task that will
            // contain the results when the query completes.
            sessionToken = AutocompleteSessionToken.newInstance();

            // Rebuilds the bounds corner by corner as a RectangularBounds, the type the request
            // builder accepts; a null bounds leaves the bias null.
            RectangularBounds rectBounds =  null;
            if(this.bounds != null) {
                rectBounds = RectangularBounds.newInstance(new LatLng(this.bounds.southwest.latitude,this.bounds.southwest.longitude),new LatLng(this.bounds.northeast.latitude,this.bounds.northeast.longitude));
            }

            // Limits results to geocoding types and uses the full constraint text as the query.
            FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                    .setLocationBias(rectBounds)
                    .setTypeFilter(TypeFilter.GEOCODE)
                    .setSessionToken(sessionToken)
                    .setQuery(constraint.toString())
                    .build();



            Task<FindAutocompletePredictionsResponse>
                    autocompletePredictions = this.placesClient.findAutocompletePredictions(request);

            try {

                // Blocks this worker thread until the task finishes; a failure, an interruption or
                // a 60-second timeout is logged below, and the method returns the still-empty
                // list.
                FindAutocompletePredictionsResponse response = Tasks.await(
                        autocompletePredictions,
                        60,
                        TimeUnit.SECONDS);

                if(response != null) {
                    for (AutocompletePrediction prediction : response.getAutocompletePredictions()) {
                        // getPrimaryText(null) returns the short name without any styling, used
                        // only for logging.
                        LOGGER.info(TAG + ": Place Name: " + prediction.getPrimaryText(null).toString());
                        // Each suggestion keeps its place id and the styled full text that the
                        // rows display.
                        predictions.add(new Prediction(prediction.getPlaceId(), prediction.getFullText(BOLD_SPAN)));
                    }
                }

            } catch (ExecutionException e) {
                LOGGER.error(e.getMessage());
            } catch (InterruptedException e) {
                LOGGER.error(e.getMessage());
            } catch (TimeoutException e) {
                LOGGER.error(e.getMessage());
            }

        } else {
            LOGGER.debug(TAG + ": Places API client is not connected or empty for autocomplete query.");
        }

        // Never null, and empty when there is no client, the request failed or nothing matched.
        return predictions;
    }

    /**
     * Clears list of predictions from previous queries.
     */
    protected void clearPredictions() {
        // A null or already empty list is left alone, so the adapter is notified only when rows
        // were actually removed.
        if (this.predictions != null && !this.predictions.isEmpty()) {
            this.predictions.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public Filter getFilter() {
        // Every call creates a new Filter, and each one shares this adapter's predictions and
        // sessionToken.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults filterResults = new FilterResults();

                // A null or empty constraint skips the request, leaving values null and count 0,
                // so publishResults keeps the rows that are already shown.
                if (!TextUtils.isEmpty(constraint) && constraint.length() > 0) {
                    // Makes sure the adapter's list exists before the first search; the published
                    // result replaces it anyway.
                    if (PlacesAutocompleteAdapter.this.predictions == null) {
                        PlacesAutocompleteAdapter.this.predictions = new ArrayList<>();
                    }
                    // The found list goes to publishResults, which swaps it in on the main thread
                    // right before the adapter is notified.
                    ArrayList<Prediction> found = findPredictions(constraint);
                    // Query the Place API autocomplete service.
                    // Must be called on worker thread.
                    filterResults.values = found;
                    // The count lets publishResults tell an empty answer from a filled one without
                    // casting values.
                    filterResults.count = found.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // values is only set when a query actually ran, so clearing the search text keeps
                // the previous suggestions instead of emptying the list.
                if (filterResults != null && filterResults.values != null) {
                    PlacesAutocompleteAdapter.this.predictions = (ArrayList<Prediction>) filterResults.values;
                }

                // Both branches tell the listener and refresh the adapter; only the non-empty
                // branch catches and logs exceptions from notifyDataSetChanged.
                if (filterResults != null && (filterResults.count > 0)) {
                    listener.onResultsChanged();
                    try {
                        // The API returned at least one result, update the data.
                        PlacesAutocompleteAdapter.this.notifyDataSetChanged();
                    }catch (Exception e){
                        LOGGER.debug(e.getMessage());
                    }
                } else {
                    // The API did not return any results.
                    LOGGER.debug(TAG +": No results");
                    listener.onResultsChanged();
                    PlacesAutocompleteAdapter.this.notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    public int getItemCount() {
        // Reports zero before the first search, while predictions is still null.
        if(this.predictions != null) {
            return this.predictions.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(PredictionViewHolder holder, final int position) {
        // setText keeps the spans in fullText, so the matched parts appear styled in the row.
        holder.addressText.setText(predictions.get(position).fullText);
        // The click reads this.predictions and sessionToken at click time, while position is the
        // one captured at bind time.
        holder.row.setOnClickListener((v) -> {
            listener.onPredictionSelected(this.predictions, position, this.sessionToken);
        });
    }

    @Override
    public PredictionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates layoutResId, which must contain the predictedRow and address views looked up by
        // PredictionViewHolder.
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = layoutInflater.inflate(this.layoutResId, parent, false);
        return new PredictionViewHolder(rootView);
    }

    /**
     * Holder for Place Autocomplete data. Contains place id and full text description
     * taken from an {@link AutocompletePrediction}
     */
    public class Prediction {

        /**
         * Place id of the suggestion, passed on through onPredictionSelected for the caller to
         * resolve.
         */
        public CharSequence placeId;
        public CharSequence fullText;

        Prediction(CharSequence placeId, CharSequence fullText) {
            this.placeId = placeId;
            this.fullText = fullText;
        }
        @Override
        public String toString() {
            // Returns the plain text, dropping the styling spans.
            return fullText.toString();
        }
    }

    /**
     * onSearchStarted is called on the worker thread before each request, onResultsChanged on the
     * main thread after each publish, and onPredictionSelected when a row is clicked.
     */
    public interface SearchListener {
        void onResultsChanged();
        void onSearchStarted();
        void onPredictionSelected(ArrayList<Prediction>list, int position, AutocompleteSessionToken sessionToken);
    }

    public class PredictionViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout row;
        private TextView addressText;

        public PredictionViewHolder(View itemView) {
            super(itemView);
            // The clickable row; onBindViewHolder attaches the selection listener to this view.
            this.row = itemView.findViewById(R.id.predictedRow);
            this.addressText = itemView.findViewById(R.id.address);
        }
    }

    /**
     * Must be called before the filter runs or rows are bound.
     */
    public void setListener(SearchListener searchListener){
        this.listener = searchListener;
    }
}
