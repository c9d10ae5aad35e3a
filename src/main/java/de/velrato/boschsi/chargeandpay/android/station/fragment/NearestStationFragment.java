/*
 * Shows one station at a time from a list of stations passed in as JSON, with first, previous and
 * next image buttons and an "n/total" counter, and reports each shown station to a listener.
 * onCreate parses the "station" argument into the list. onCreateView binds the buttons, resets the
 * index to 0 and calls updateView, which sets which buttons are enabled and, if a listener is set,
 * updates the counter and calls it back. setListener has to be called before the view is created,
 * or the first station is neither reported nor counted until a button is clicked.
 */
package de.velrato.boschsi.chargeandpay.android.station.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.shared.api.model.Station;

import java.util.List;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class NearestStationFragment extends Fragment implements View.OnClickListener {
    private List<Station> stations;
    OnStationSelectedListener listener;
    /**
     * Zero-based index into stations; the checks in onClick keep it between 0 and size - 1.
     */
    int position;
    ImageView firstButton;
    ImageView previousButton;
    ImageView nextButton;
    TextView countText;


    private void bindViews(View view) {

        // This image works as "jump to first": onClick sets the index to 0 for its id.
        firstButton = view.findViewById(R.id.imageViewCountClusteredChargingStn);
        firstButton.setOnClickListener(this);

        // The count-up image steps back one station and the count-down image below steps forward
        // one.
        previousButton = view.findViewById(R.id.imageViewCountUp);
        previousButton.setOnClickListener(this);

        nextButton = view.findViewById(R.id.imageViewCountDown);
        nextButton.setOnClickListener(this);

        countText = view.findViewById(R.id.textViewCount);

    }


    /**
     * With 3 stations at index 1, both step buttons are enabled and the counter reads "2/3"; at
     * index 2, next is disabled and it reads "3/3".
     */
    private void updateView() {
        // Button states are set before the null check; a null station list leaves "next" disabled.
        previousButton.setEnabled(position != 0);
        nextButton.setEnabled(stations != null && position != stations.size() - 1);
        // The bounds check keeps stations.get from failing when the list is empty.
        if (stations != null && stations.size() > 0 && position < stations.size()) {
            if (listener != null) {
                countText.setText((position + 1) + "/" + stations.size());
                listener.onStationSelected(stations.get(position));
            }

        }
    }

    public void setListener(OnStationSelectedListener listener) {
        this.listener = listener;
    }


    public interface OnStationSelectedListener {
        void onStationSelected(Station station);
    }


    @Override
    public void onClick(View v) {
        // The index is only written back when the move is allowed, so a blocked click changes
        // nothing and sends no callback.
        int tempPosition = position;
        switch (v.getId()) {
            case R.id.imageViewCountClusteredChargingStn:
                if (tempPosition > 0) {
                    position = 0;
                    updateView();
                }
                break;
            case R.id.imageViewCountUp:
                if (tempPosition > 0) {
                    position = --tempPosition;
                    updateView();
                }
                break;
            case R.id.imageViewCountDown:
                // A null list blocks forward moves, which matches the disabled next button.
                if (stations != null && tempPosition < stations.size() - 1) {
                    position = ++tempPosition;
                    updateView();
                }
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get args
        Bundle args = getArguments();
        // A missing or empty value leaves stations null, so nothing is shown or reported.
        if (args.containsKey("station") && !TextUtils.isEmpty(args.getString("station"))) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the List<Station> element type, which Gson
            // needs to build Station objects.
            stations = gson.fromJson(args.getString("station"), new TypeToken<List<Station>>() {
            }.getType());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View containerView = inflater.inflate(R.layout.fragment_list_nearest_station, container, false);
        bindViews(containerView);
        // Every new view starts again at the first station.
        position = 0;
        updateView();
        return containerView;
    }
}
