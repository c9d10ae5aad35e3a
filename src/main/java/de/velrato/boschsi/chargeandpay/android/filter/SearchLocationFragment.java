/*
 * Builds the place search from two lists, autocomplete predictions and recent searches from the
 * local database. Text changes drive the predictions adapter, and onResultsChanged shows the
 * recent searches only while no predictions are listed. Tapping a prediction fetches the place
 * details and turns them into a ConnectorEntity, while tapping a recent entry uses the stored one.
 * Both go through selectPlace, which writes to the database on an I/O thread, then posts the place
 * and pops this screen on the main thread. Database work runs in RxJava observables with results
 * handled on the main thread.
 */
package de.velrato.boschsi.chargeandpay.android.filter;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bosch.si.boschapp.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.PlacesClient;

import de.velrato.boschsi.chargeandpay.android.App;
import de.velrato.boschsi.chargeandpay.android.ToolbarFragment;
import de.velrato.boschsi.chargeandpay.android.holder.CachedEntityHolder;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.ToolbarStyle;
import de.velrato.boschsi.chargeandpay.android.shared.room.dao.SearchedPlaceDao;
import de.velrato.boschsi.chargeandpay.android.shared.room.entity.ConnectorEntity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Place search: autocomplete predictions for the typed text, biased to the map area, above the
 * recent searches. The chosen place is stored among the recent searches (or its search time is
 * updated) and goes back to the map as a {@link CachedEntityHolder}.
 */
public class SearchLocationFragment extends ToolbarFragment
        implements PlacesAutocompleteAdapter.SearchListener, SearchResultsAdapter.ItemClickListener {

    /**
     * Set in onCreateView; the toolbar, both lists and the search field are found inside it.
     */
    protected View rootLayout;
    private RecyclerView recentList;
    private PlacesAutocompleteAdapter adapter;
    private PlacesClient placesClient;
    private LatLng location;
    private String title;

    /**
     * Returns a ClearLabelFragment, which the declared type requires to be a subclass. The
     * location may be null, which only removes the prediction bias.
     */
    public static SearchLocationFragment newInstance(LatLng location, String title) {
        SearchLocationFragment fragment = new ClearLabelFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("location", location);
        arguments.putString("title", title);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required, because getArguments() is read without a null check.
        location = getArguments().getParcelable("location");
        title = getArguments().getString("title");
        setTitleResource(R.string.map_menu_item_search);
        setToolbarStyle(ToolbarStyle.BACK);
        // Places is initialized once per process, and each later fragment only creates a client.
        if (!Places.isInitialized()) {
            Places.initialize(activity.getApplicationContext(), getString(R.string.google_place_direction_key_cmev));
        }
        placesClient = Places.createClient(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = inflater.inflate(R.layout.fragment_search_location, container, false);
        bindToolbar(rootLayout);
        // Runs after bindToolbar, because its subscriber sets the adapter on recentList, which
        // bindToolbar assigns.
        loadRecentSearches();
        return rootLayout;
    }

    @Override
    protected void bindToolbar(View view) {
        super.bindToolbar(view);
        // The predictions prefer places within about half a degree around the map centre.
        LatLngBounds bounds = location == null ? null : new LatLngBounds(
                new LatLng(location.latitude - 0.5, location.longitude - 0.5),
                new LatLng(location.latitude + 0.5, location.longitude + 0.5));
        // With a centre of 48.7, 9.2, the bounds run from 48.2, 8.7 to 49.2, 9.7; a null location
        // passes null bounds.
        adapter = new PlacesAutocompleteAdapter(activity, R.layout.search_items, placesClient, bounds);
        adapter.setListener(this);
        RecyclerView predictionList = view.findViewById(R.id.search_predictions);
        predictionList.setLayoutManager(new LinearLayoutManager(activity));
        predictionList.setAdapter(adapter);
        recentList = view.findViewById(R.id.search_recent);
        recentList.setLayoutManager(new LinearLayoutManager(activity));
        // Clearing deletes the stored searches and then reloads the now empty list.
        view.findViewById(R.id.search_clear_label).setOnClickListener(v -> clearRecentSearches());

        EditText searchText = view.findViewById(R.id.search_text);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the field clears the predictions and brings back the recent searches.
                if (s.length() == 0) {
                    adapter.clearPredictions();
                    recentList.setVisibility(View.VISIBLE);
                } else {
                    // Filter.filter does its work off the UI thread and publishes the results
                    // later, so the list updates after this returns.
                    adapter.getFilter().filter(s);
                }
            }
        });
        // The map passes its default search label when no place is chosen.
        if (title != null && !title.equals(getString(R.string.map_menu_item_search))) {
            // The watcher is already attached, so setting the text here starts predictions for the
            // map's current label straight away.
            searchText.setText(title);
        }
    }

    private void loadRecentSearches() {
        // The query runs on the I/O scheduler, and the adapter is set on the main thread.
        Observable.fromCallable(() -> App.getDatabase().searchedPlaceDao().getAll())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(places -> recentList.setAdapter(new SearchResultsAdapter(this, places)));
    }

    private void clearRecentSearches() {
        // Once the delete is done, the returned count is ignored and the list is queried again.
        Observable.fromCallable(() -> App.getDatabase().searchedPlaceDao().deleteAll())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(count -> loadRecentSearches());
    }

    /**
     * Stores the place as the latest search, then moves the map there and closes the search.
     */
    private void selectPlace(ConnectorEntity place) {
        // The fixed-width pattern makes string order match time order; the time is set on the
        // entity before the background step reads it.
        place.setSearchedDatetime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
        Observable.fromCallable(() -> {
            SearchedPlaceDao dao = App.getDatabase().searchedPlaceDao();
            // A place already stored only gets its search time updated, so selecting it again adds
            // no duplicate row.
            if (dao.findPlaceId(place.getPlaceId()) != null) {
                dao.updateSearchedDatetime(place.getSearchedDatetime(), place.getPlaceId());
            } else {
                dao.insertAll(Collections.singletonList(place));
                // Runs only after an insert, since an update adds no rows.
                dao.trimToLatest();
            }
            return place;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(stored -> {
            // The place is posted even if the fragment has been detached, but the back stack is
            // popped only while the fragment is still added.
            EventBus.getDefault().post(new CachedEntityHolder(stored));
            if (isAdded()) {
                getFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public void onResultsChanged() {
        // The recent searches are hidden while any prediction is listed and shown again when none
        // is.
        recentList.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onSearchStarted() {
        // called on the filter's worker thread: nothing to show
    }

    @Override
    public void onPredictionSelected(ArrayList<PlacesAutocompleteAdapter.Prediction> list, int position, AutocompleteSessionToken sessionToken) {
        // Only the four fields copied into the entity below are requested.
        FetchPlaceRequest request = FetchPlaceRequest.newInstance(list.get(position).placeId.toString(),
                Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG));
        // The listener is tied to the activity, so it is dropped when the activity stops and no
        // place is then selected.
        placesClient.fetchPlace(request).addOnSuccessListener(activity, response -> {
            Place place = response.getPlace();
            ConnectorEntity searched = new ConnectorEntity();
            searched.setPlaceId(place.getId());
            searched.setName(place.getName());
            searched.setAddress(place.getAddress());
            searched.setLatitude(place.getLatLng().latitude);
            searched.setLongitude(place.getLatLng().longitude);
            selectPlace(searched);
        });
    }

    @Override
    public void onItemClick(List<ConnectorEntity> places, int position) {
        // A recent entry already has its id, name and coordinates, so it goes straight to
        // selectPlace, which updates its search time.
        selectPlace(places.get(position));
    }
}
