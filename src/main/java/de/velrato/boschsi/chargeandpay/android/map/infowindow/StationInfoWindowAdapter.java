/*
 * Shows Google Maps info windows for markers by looking each marker up in a marker-to-Result map
 * that the caller installs with setResultsByMarker. The map first asks getInfoWindow, which
 * returns null so the default frame stays, and then asks getInfoContents. That method fills one
 * view, inflated once in the constructor, with the result's name, rating and open state. The same
 * view is reused for every marker, so each fill has to overwrite every field.
 */
package de.velrato.boschsi.chargeandpay.android.map.infowindow;

import android.app.Activity;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bosch.si.boschapp.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import de.velrato.boschsi.chargeandpay.android.shared.api.model.poi.OpeningHours;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.poi.Result;

import java.util.HashMap;

public class StationInfoWindowAdapter implements GoogleMap.InfoWindowAdapter
{

	private Activity activity;

	/**
	 * Held by reference as passed to the setter, so later changes to the map show up at the next
	 * lookup.
	 */
	private HashMap<Marker, Result> resultsByMarker;

	private View infoView;

	public StationInfoWindowAdapter( Activity activity )
	{
		this.activity = activity;
		infoView = activity.getLayoutInflater().inflate( R.layout.map_infowindow_layout, null );
		activity.getLayoutInflater().inflate( R.layout.station_infowindow_layout, null );
	}

	@Override
	public View getInfoContents( Marker marker )
	{
		Result result = null;
		if ( getResultsByMarker() != null )
		{
			result = getResultsByMarker().get( marker );
		}
		// Null for an unknown marker or an unset map lets Google Maps fall back to its default
		// contents.
		return ( result != null ) ? fillInfoWindow( result ) : null;
	}

	@Override
	public View getInfoWindow( Marker marker )
	{
		// Null keeps the default window frame; only the contents are custom.
		return null;
	}

	private View fillInfoWindow( Result result )
	{
		TextView tvInfoTitle = infoView.findViewById( R.id.infoTitle );
		RatingBar ratingBar = infoView.findViewById( R.id.poiRating );
		// With no rating the bar is emptied, because the view is shared with the previously shown
		// marker.
		if ( result.getRating() != null )
		{
			// The rating goes through its string form to a float, so a value printed as "4.5" sets
			// 4.5 stars; a string that doesn't parse throws NumberFormatException.
			ratingBar.setRating( Float.parseFloat( String.valueOf( result.getRating() ) ) );
		}
		else
		{
			ratingBar.setRating( 0 );
		}

		tvInfoTitle.setText( result.getName() );

		TextView openNow = infoView.findViewById( R.id.openNow );
		OpeningHours openingHours = result.getOpeningHours();

		// With no opening hours the open/closed label of the shared view is emptied.
		if ( openingHours != null )
		{
			if ( openingHours.getOpenNow() )
			{
				openNow.setText( R.string.android_poi_open_label );
				openNow.setTextColor( ContextCompat.getColor( activity, R.color.poi_open_green ) );
			}
			else
			{
				openNow.setText( R.string.android_poi_close_label );
				openNow.setTextColor( ContextCompat.getColor( activity, R.color.poi_closed_red ) );
			}
		}
		else
		{
			openNow.setText( "" );
		}

		// Always the same view instance, whatever the marker.
		return infoView;
	}

	public void setResultsByMarker( HashMap<Marker, Result> results )
	{
		this.resultsByMarker = results;
	}

	public HashMap<Marker, Result> getResultsByMarker()
	{
		return resultsByMarker;
	}

}
