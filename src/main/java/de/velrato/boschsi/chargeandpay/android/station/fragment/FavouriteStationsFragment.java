/*
 * Shows the user's favourite charging stations, fetched from the server, in a RecyclerView. The
 * user can delete one after a confirm dialog or tap one to open its details. Tapping starts two
 * requests in a chain: charging processes first, then spot details for the station's first EVSE
 * id. Both fill one StationDetails object, which is finally posted on the EventBus as a
 * StationDetailsHolder. Deleting sends all EVSE ids of the chosen favourite and reloads the list
 * on success. The network callbacks, the adapter listener and the dialog listener share the
 * favourites list, the adapter and selectedPosition, and progress and errors are reported only
 * through EventBus events.
 */
package de.velrato.boschsi.chargeandpay.android.station.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bosch.si.boschapp.R;
import com.google.android.material.snackbar.Snackbar;

import de.velrato.boschsi.chargeandpay.android.NavigationActivity;
import de.velrato.boschsi.chargeandpay.android.ToolbarFragment;
import de.velrato.boschsi.chargeandpay.android.dialog.ConfirmDialog;
import de.velrato.boschsi.chargeandpay.android.dialog.MessageDialog;
import de.velrato.boschsi.chargeandpay.android.holder.Invoice;
import de.velrato.boschsi.chargeandpay.android.holder.MutableTextHolder;
import de.velrato.boschsi.chargeandpay.android.holder.NameHolder;
import de.velrato.boschsi.chargeandpay.android.view.model.StationDetailsHolder;
import de.velrato.boschsi.chargeandpay.android.network.ApiService;
import de.velrato.boschsi.chargeandpay.android.network.ErrorHandlingCallback;
import de.velrato.boschsi.chargeandpay.android.network.ServiceFactory;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.ChargingProcess;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.FavouriteChargingStation;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.FavouriteChargingStationEvseIds;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.SpotDetails;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.Station;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.StationDetails;
import de.velrato.boschsi.chargeandpay.android.shared.util.AppHelper;
import de.velrato.boschsi.chargeandpay.android.ui.adapter.FavouriteStationAdapter;
import de.velrato.boschsi.chargeandpay.android.ui.adapter.FavouriteStationAdapter.FavouriteStationListener;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * {@linkplain android.app.Fragment Fragment} displaying the list of currently
 * created favourite charging stations.
 */
public class FavouriteStationsFragment extends ToolbarFragment implements FavouriteStationListener {
    private View rootView;
    private RecyclerView favouritesList;
    private LinearLayoutManager listLayoutManager;
    private TextView emptyLabel;
    private FavouriteStationAdapter adapter;
    /**
     * Backing list handed to the adapter. It is created once in setupAdapter and later refilled in
     * place, so the adapter keeps working on the same instance.
     */
    private List<FavouriteChargingStation> favourites;
    /**
     * Created in setupRemoveListener and passed to every confirm dialog that onDeleteClick opens.
     */
    private MessageDialog.DialogListener removeDialogListener;
    /**
     * Reassigned just before each charging-process or spot-details request, so it holds the
     * service of whichever of those requests started last.
     */
    private ApiService stationApi;
    /**
     * Last charging-process list received; it is also copied into the StationDetails being built.
     */
    protected List<ChargingProcess> chargingProcesses;

    /**
     * A single event object, created in onCreate, that is posted before the favourites load and
     * before the delete request.
     */
    protected MutableTextHolder loadingEvent;



    /**
     * Adapter position of the item whose delete action was tapped. onDeleteClick writes it and the
     * confirm listener reads it later.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    /**
     * Sends all EVSE ids of the given favourite in one FavouriteChargingStationEvseIds body.
     * Nothing is sent when the favourite is null or has no ids.
     */
    private void removeFavourite(FavouriteChargingStation selectedFavourite) {
        if (selectedFavourite == null || selectedFavourite.getEvseIds() == null
                || selectedFavourite.getEvseIds().size() <= 0) {
            return;
        }
        ErrorHandlingCallback<Void> callback = new ErrorHandlingCallback<Void>(activity) {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                super.onResponse(call, response);
                // Posted on every response, successful or not, and also in onFailure, so one
                // follows the loadingEvent posted below.
                EventBus.getDefault().post(new Invoice());
                if (response != null && response.isSuccessful()) {
                    showSnackbarDuration(getView(),
                            activity.getString(R.string.favourites_stations_removed),
                            Snackbar.LENGTH_LONG);
                    // Refetches the list from the server instead of removing the row locally, so
                    // the list shows what the server kept.
                    loadFavourites();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                super.onFailure(call, t);
                EventBus.getDefault().post(new Invoice());
                // Reports the error text supplied by the ErrorHandlingCallback base class.
                EventBus.getDefault().post(new NameHolder(getErrorMessage()));
            }
        };

        // Posted before the request is enqueued, so it precedes either callback.
        EventBus.getDefault().post(loadingEvent);
        FavouriteChargingStationEvseIds evseIds = new FavouriteChargingStationEvseIds();
        evseIds.setEvseIds(selectedFavourite.getEvseIds());
        ServiceFactory.createApiService(activity)
                .deleteFavouriteStations(evseIds)
                .enqueue(callback);
    }

    private void showStationDetails(StationDetails details) {
        EventBus.getDefault().post(new StationDetailsHolder(details, true));
    }

    private void setupRemoveListener() {
        removeDialogListener = new MessageDialog.DialogListener() {
            @Override
            public void onConfirm(String selectedOption) {
                // Deletes the favourite at the position stored by onDeleteClick when the user taps
                // yes in the dialog.
                removeFavourite(favourites.get(selectedPosition));
            }

            @Override
            public void onCancel() {


            }
        };
    }

    /**
     * Must run after bindToolbar, which looks up favouritesList, and before loadFavourites, whose
     * callback writes into favourites.
     */
    private void setupAdapter() {
        favourites = new ArrayList<>();
        adapter = new FavouriteStationAdapter(activity, favourites, this);
        favouritesList.setAdapter(adapter);
    }

    /**
     * Runs once charging processes have arrived. It posts a fresh MutableTextHolder and then
     * continues with the spot-details request.
     */
    private void openStationDetails(StationDetails details) {
        EventBus.getDefault().post(new MutableTextHolder());
        fetchSpotDetails(details);
    }
    private void loadFavourites() {
        ErrorHandlingCallback<List<FavouriteChargingStation>> callback = new ErrorHandlingCallback<List<FavouriteChargingStation>>(activity) {
            @Override
            public void onResponse(Call<List<FavouriteChargingStation>> call,
                                   Response<List<FavouriteChargingStation>> response) {
                super.onResponse(call, response);
                EventBus.getDefault().post(new Invoice());
                if (response == null || !response.isSuccessful()) {
                    return;
                }

                List<FavouriteChargingStation> favouritesFromServer = response.body();
                // A null or empty body shows the empty label and hides the list. Entries kept from
                // an earlier load stay in favourites.
                if (favouritesFromServer != null && !favouritesFromServer.isEmpty()) {
                    emptyLabel.setVisibility(View.GONE);
                    // Clears and refills the same list instead of replacing it, because the
                    // adapter was built on this instance.
                    favourites.clear();
                    favourites.addAll(favouritesFromServer);
                    adapter.notifyDataSetChanged();
                } else {
                    emptyLabel.setVisibility(View.VISIBLE);
                    favouritesList.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<List<FavouriteChargingStation>> call, Throwable t) {
                super.onFailure(call, t);
                EventBus.getDefault().post(new Invoice());

                EventBus.getDefault().post(new NameHolder(getErrorMessage()));
            }
        };

        EventBus.getDefault().post(loadingEvent);
        ServiceFactory.createApiService(activity).getFavouriteStations().enqueue(callback);
    }



    /**
     * Returns the FavouriteStationsScreenFragment subclass, not this class.
     */
    public static Fragment newInstance() {
        return new FavouriteStationsScreenFragment();
    }


    /**
     * First step of opening details: fetches charging processes, stores them in details, then
     * calls openStationDetails. A non-successful response stops the chain without posting an
     * Invoice.
     */
    protected void loadChargingProcesses(StationDetails details) {
        ErrorHandlingCallback<List<ChargingProcess>> callback = new ErrorHandlingCallback<List<ChargingProcess>>(activity) {
            @Override
            public void onResponse(Call<List<ChargingProcess>> call, Response<List<ChargingProcess>> response) {
                super.onResponse(call, response);
                if (response == null || !response.isSuccessful()) {
                    return;
                }

                chargingProcesses = response.body();
                if (chargingProcesses != null) {
                    details.setChargingProcesses(chargingProcesses);
                }
                // Runs even when the body is null; details then carries no charging processes.
                openStationDetails(details);
                EventBus.getDefault().post(new Invoice());
            }

            @Override
            public void onFailure(Call<List<ChargingProcess>> call, Throwable t) {
                super.onFailure(call, t);
                EventBus.getDefault().post(new Invoice());
                EventBus.getDefault().post(new NameHolder(getErrorMessage()));
            }
        };

        // Uses the NavigationActivity's component when hosted there, and a newly created service
        // otherwise.
        stationApi = activity instanceof NavigationActivity ?
                ((NavigationActivity) activity).getComponent() : ServiceFactory.createApiService(activity);
        stationApi.getChargingProcesses().enqueue(callback);
    }
    /**
     * Second step of opening details: adds spot details to details and posts the result for
     * display.
     */
    protected void fetchSpotDetails(StationDetails details) {
        ErrorHandlingCallback<SpotDetails> callback = new ErrorHandlingCallback<SpotDetails>(activity) {
            @Override
            public void onResponse(Call<SpotDetails> call, Response<SpotDetails> response) {
                super.onResponse(call, response);
                if (response == null || !response.isSuccessful()) {
                    return;
                }

                SpotDetails spotDetails = response.body();
                if (spotDetails != null) {
                    details.setSpotDetails(spotDetails);
                }
                // Runs even when the body is null; details is then shown without spot details.
                showStationDetails(details);

            }

            @Override
            public void onFailure(Call<SpotDetails> call, Throwable t) {
                super.onFailure(call, t);

                EventBus.getDefault().post(new NameHolder(getErrorMessage()));
            }
        };

        stationApi = activity instanceof NavigationActivity ?
                ((NavigationActivity) activity).getComponent() : ServiceFactory.createApiService(activity);
        // Only the first EVSE id is queried, so details must hold a station with at least one id.
        // For example, ids [A, B] request spot details for A only.
        stationApi.getSpotDetails(details.getStation().getEvseIds()[0]).enqueue(callback);
    }
    /**
     * Looks up the empty label and the list and gives the list a vertical LinearLayoutManager.
     * onCreateView calls this before setupAdapter, which needs the list.
     */
    @Override
    protected void bindToolbar(View view) {
        super.bindToolbar(view);
        setTitleResource(R.string.favourites);
        emptyLabel = view.findViewById(R.id.textViewLabelNoFavourite);
        favouritesList = view.findViewById(R.id.recyclerViewFavouriteStation);

        listLayoutManager = new LinearLayoutManager(activity);
        favouritesList.setLayoutManager(listLayoutManager);


    }

    @Override
    public void onDeleteClick(int position) {
        // Stored for removeDialogListener, which runs later when the dialog is confirmed.
        selectedPosition = position;
        ConfirmDialog dialog = ConfirmDialog.newInstance(removeDialogListener,
                activity.getString(R.string.favourites_station_remove),
                activity.getString(R.string.do_you_remove_station),
                getString(R.string.dialog_yes),
                getString(R.string.dialog_no));
        // A non-cancelable dialog can only be closed with its yes or no buttons.
        dialog.setCancelable(false);

        dialog.show(getFragmentManager(), "dialog", isActivityResumed());
    }
    @Override
    public void onItemClick(int position) {

        // Returns early on an empty list or a null entry. The position must still be within the
        // list's range.
        if (favourites.isEmpty() || favourites.get(position) == null) {
            return;
        }

        EventBus.getDefault().post(new MutableTextHolder());
        FavouriteChargingStation station = favourites.get(position);

        // Creating the station holder and appending the evseIds to it in order
        // to fetch the respective station details
        Station stationModel = new Station();
        // Copies the favourite's EVSE id list into an array of the same size. For example, a list
        // of two ids gives a two-element array on the Station.
        String[] evseIds = new String[station.getEvseIds().size()];
        stationModel.setEvseIds(station.getEvseIds().toArray(evseIds));

        StationDetails stationDetails = new StationDetails();
        stationDetails.setStation(stationModel);
        // Starts the request chain that ends with the StationDetailsHolder event.
        loadChargingProcesses(stationDetails);

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.hideKeyboard(activity);
        // Created here, before onCreateView calls loadFavourites, so the event it posts is not
        // null.
        loadingEvent = new MutableTextHolder();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_favourite_station, container, false);
        bindToolbar(rootView);
        setupAdapter();
        loadFavourites();
        // The remove listener only has to exist before the first delete tap, so it is set up last.
        setupRemoveListener();
        return rootView;
    }
}
