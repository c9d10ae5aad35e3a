/*
 * Collects credit card data into one CardInfo, typed by hand or read by a camera scan, then
 * encrypts it and sends it to the backend as a payment option. onCreate creates cardInfo before
 * onCreateView runs bindToolbar, which binds every field to that object. Each change in the four
 * text fields reaches afterTextChanged, which enables the add button only when all values are
 * present. The button validates, serializes and submits the card. The reply either finishes the
 * flow or, when it carries a 3-D Secure token, posts a redirect event, and progress and outcome
 * are posted as EventBus events.
 */
package de.velrato.boschsi.chargeandpay.android.payment;

import org.greenrobot.eventbus.EventBus;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bosch.si.boschapp.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import de.velrato.boschsi.chargeandpay.android.shared.api.model.ToolbarStyle;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.adyen.AddPaymentOption;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.adyen.Adyen3DSResponse;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.adyen.CardInfo;
import de.velrato.boschsi.chargeandpay.android.shared.util.CardInputBinder;
import de.velrato.boschsi.chargeandpay.android.shared.util.ServiceCatalog;
import de.velrato.boschsi.chargeandpay.android.network.UrlProvider;
import de.velrato.boschsi.chargeandpay.android.network.ErrorHandlingCallback;
import de.velrato.boschsi.chargeandpay.android.network.ServiceFactory;
import de.velrato.boschsi.chargeandpay.android.network.PermissionHelper.CameraPermissionCallback;
import de.velrato.boschsi.chargeandpay.android.holder.Invoice;
import de.velrato.boschsi.chargeandpay.android.holder.NameHolder;
import de.velrato.boschsi.chargeandpay.android.holder.Statement;
import de.velrato.boschsi.chargeandpay.android.holder.MutableTextHolder;
import de.velrato.boschsi.chargeandpay.android.view.model.Adyen3DSRedirectEvent;

import crypto.rsa.RsaEncryptor;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

public class AddCardFragment extends BaseAddCardFragment implements View.OnClickListener, CameraPermissionCallback, TextWatcher
{

	private ImageView	cameraButton;
	private TextInputLayout	holderNameLayout;
	private EditText	holderNameField;
	private TextInputLayout	numberLayout;
	private EditText	numberField;
	private TextInputLayout	expiryLayout;
	private EditText	expiryField;
	private TextInputLayout	cvcLayout;
	private EditText	cvcField;
	private Button		addButton;
	/**
	 * Filled by the CardInputBinder bindings and by fillFromScan; read by isFormComplete,
	 * submitCard and serializeCard.
	 */
	CardInfo		cardInfo;

	private static final Logger logger = LoggerFactory.getLogger( AddCardFragment.class );

	private void bindCameraButton( View v )
	{
		cameraButton = v.findViewById( R.id.imageViewScanCardCamera );
		cameraButton.setOnClickListener( this );
	}

	private void startScanIfPermitted()
	{
		// The scanner starts only when checkCameraPermission (request code 3) reports the
		// permission as held; otherwise this tap only runs the check.
		if ( checkCameraPermission( 3 ) )
		{
			launchCardScanner();
		}
	}

	private void launchCardScanner()
	{
		// Setup the CardIOActivity intent
		Intent scanIntent = new Intent( getActivity(), CardIOActivity.class );

		// Customize CardIOActivity with desired settings
		scanIntent.putExtra( "io.card.payment.requireExpiry", true );
		// The scan requires expiry, CVV and holder name but not a postal code, so fillFromScan can
		// expect those values.
		scanIntent.putExtra( "io.card.payment.requireCVV", true );
		scanIntent.putExtra( "io.card.payment.requirePostalCode", false );
		scanIntent.putExtra( "io.card.payment.requireCardholderName", true );
		// suppressManual keeps the scanner from offering its own manual entry screen.
		scanIntent.putExtra( "io.card.payment.suppressManual", true );
		scanIntent.putExtra( "io.card.payment.keepApplicationTheme", false );
		scanIntent.putExtra( "io.card.payment.hideLogo", true );
		// Initiate the scan
		startActivityForResult( scanIntent, 2721 );
	}

	private void submitPayment( String card )
	{
		// An empty string, which serializeCard returns after an encryption error, sends nothing.
		if ( !TextUtils.isEmpty( card ) )
		{
			AddPaymentOption addPaymentOption = new AddPaymentOption();
			addPaymentOption.setData( card );
			addPaymentOption.setType( "CREDIT_CARD" );

			// Built now but shown only after a success that needs no 3-D Secure step.
			final Snackbar snackbar =
				Snackbar.make( getView(), activity.getString( R.string.credit_card_added_success ), Snackbar.LENGTH_LONG );

			// Posted before the request is queued; the Invoice event in the callback follows both
			// a response with a body and a failure.
			EventBus.getDefault().post( new MutableTextHolder() );

			ServiceFactory.createApiService( activity ).addPaymentOption( addPaymentOption ).enqueue(
			new ErrorHandlingCallback<Adyen3DSResponse>( activity )
			{
				@Override
				public void onResponse( Call<Adyen3DSResponse> call, Response<Adyen3DSResponse> response )
				{
					// super.onResponse runs first so ErrorHandlingCallback sees every response; a
					// null, unsuccessful or bodiless one then ends here with no further event.
					super.onResponse( call, response );
					if ( response == null || !response.isSuccessful() || response.body() == null )
					{
						return;
					}

					EventBus.getDefault().post( new Invoice() );

					final Adyen3DSResponse responseBody = response.body();
					// An empty token means no issuer check is needed: a Statement event is posted,
					// the success snackbar shows and the screen closes through onBackPressed.
					if ( TextUtils.isEmpty( responseBody.getToken3ds() ) )
					{
						EventBus.getDefault().post( new Statement() );
						snackbar.show();
						AddCardFragment.this.activity.onBackPressed();
					}
					else
					{
						// The redirect path is appended to the configured base URL with no
						// separator added, and the event also carries a title and the token.
						EventBus.getDefault().post( new Adyen3DSRedirectEvent(
						UrlProvider.getConfiguredBaseUrl( AddCardFragment.this.activity ) + "authenticated/v5/customer/cardIssuer3dSRedirect",
						"3DS Authorization", responseBody.getToken3ds() ) );
					}
				}

				@Override
				public void onFailure( Call<Adyen3DSResponse> call, Throwable t )
				{
					super.onFailure( call, t );
					// Failure posts Invoice and then a NameHolder built from getErrorMessage().
					EventBus.getDefault().post( new Invoice() );
					EventBus.getDefault().post( new NameHolder( getErrorMessage() ) );
				}
			} );
		}
	}

	private void fillFromScan( CreditCard result )
	{
		if ( !TextUtils.isEmpty( result.cardholderName ) )
		{
			cardInfo.setHolderName( result.cardholderName );
			holderNameField.setText( result.cardholderName );
		}

		if ( !TextUtils.isEmpty( result.cardNumber ) )
		{
			cardInfo.setNumber( result.cardNumber );
			numberField.setText( result.getFormattedCardNumber() );
		}

		if ( !TextUtils.isEmpty( result.cvv ) )
		{
			cardInfo.setCvc( result.cvv );
			cvcField.setText( result.cvv );
		}

		// Expiry is always written, even when the scan's other fields were empty: the month goes
		// through CardInputBinder.getDay, the year through getYear, and the field text comes from
		// both.
		cardInfo.setExpiryMonth( CardInputBinder.getDay( result.expiryMonth ) );
		cardInfo.setExpiryYear( CardInputBinder.getYear( result.expiryYear ) );
		expiryField.setText( CardInputBinder.getExpDate( result.expiryMonth, result.expiryYear ) );
	}

	private boolean isFormComplete()
	{
		// Checks presence only; format is checked later by cardInfo.isValid in submitCard.
		return !TextUtils.isEmpty( cardInfo.getNumber() )
				&& !TextUtils.isEmpty( cardInfo.getExpiryDate() )
				&& !TextUtils.isEmpty( cardInfo.getCvc() )
				&& !TextUtils.isEmpty( cardInfo.getHolderName() );
	}

	private void submitCard()
	{
		// A null or invalid card hides the keyboard before the snackbar so the message is visible.
		if ( cardInfo != null && cardInfo.isValid() )
		{
			submitPayment( serializeCard() );
		}
		else
		{
			hideKeyboard();
			Snackbar.make( getView(), activity.getString( R.string.payment_validation_card_data ), Snackbar.LENGTH_SHORT )
				.show();
		}
	}

	private String serializeCard()
	{
		String card = "";
		String errorMessage = "";

		ServiceCatalog serviceCatalog = new ServiceCatalog( activity );
		// Live mode is on when the current service is the catalog default, and it picks which
		// public key resource the encryptor uses.
		boolean liveMode = userPreferences.isCurrentService( serviceCatalog.findDefault() );
		if ( liveMode )
		{
			RsaEncryptor.getInstance().setPublicKey( getString( R.string.adyen_public_key_live ) );
		}
		else
		{
			RsaEncryptor.getInstance().setPublicKey( getString( R.string.adyen_public_key ) );
		}

		try
		{
			// Stamped just before serializing, so each submit carries the time of that attempt.
			cardInfo.setGenerationTime( new Date() );
			card = cardInfo.serialize();
		}
		catch ( crypto.rsa.exception.EncryptionException | crypto.rsa.exception.MissingKeyException e )
		{
			e.printStackTrace();
			errorMessage = e.getLocalizedMessage();
		}

		// After an exception card is still "" and the message shows only while the view exists.
		if ( !TextUtils.isEmpty( errorMessage ) && getView() != null )
		{
			Snackbar.make( getView(), errorMessage, Snackbar.LENGTH_SHORT ).show();
		}

		return card;
	}

	private void bindExpiryField( View layout )
	{
		expiryLayout = layout.findViewById( R.id.cardExpiry );
		expiryField = ( expiryLayout != null ) ? expiryLayout.getEditText() : layout.findViewById( R.id.cardExpiry );
		// bindExpiryDate receives cvcField as the next field, so the CVC field must already be
		// bound.
		CardInputBinder.bindExpiryDate( activity, expiryField, cardInfo, cvcField );
		expiryField.addTextChangedListener( this );
	}

	private void createCardInfo()
	{
		cardInfo = new CardInfo();
		cardInfo.setSpace( ' ' );
		cardInfo.setDelKeyPressed( false );
	}

	private void bindHolderNameField( View layout )
	{
		holderNameLayout = layout.findViewById( R.id.cardHolderName );
		holderNameField = ( holderNameLayout != null ) ? holderNameLayout.getEditText() : layout.findViewById( R.id.cardHolderName );
		CardInputBinder.bindHolderName( holderNameField, cardInfo );
		holderNameField.addTextChangedListener( this );
	}

	private void bindNumberField( View layout )
	{
		numberLayout = layout.findViewById( R.id.cardNumber );
		numberField = ( numberLayout != null ) ? numberLayout.getEditText() : layout.findViewById( R.id.cardNumber );
		// bindCardNumber receives expiryField, so the expiry field must be bound before this.
		CardInputBinder.bindCardNumber( activity, numberField, cardInfo, expiryField );
		numberField.addTextChangedListener( this );
	}

	private void bindCvcField( View layout )
	{
		cvcLayout = layout.findViewById( R.id.cardCvc );
		cvcField = ( cvcLayout != null ) ? cvcLayout.getEditText() : layout.findViewById( R.id.cardCvc );
		CardInputBinder.bindCvc( cvcField, cardInfo );
		cvcField.addTextChangedListener( this );
	}

	@Override
	protected void bindToolbar( View v )
	{
		super.bindToolbar( v );
		setToolbarStyle( ToolbarStyle.BACK );
		// A close icon replaces the back arrow that the BACK style sets.
		toolbar.setNavigationIcon( R.drawable.bosch_ic_close );

		bindCameraButton( v );
		bindHolderNameField( v );
		// Order matters: CVC, then expiry, then number, because each binder is handed the field
		// bound just before it; reordering would pass null.
		bindCvcField( v );
		bindExpiryField( v );
		bindNumberField( v );

		addButton = v.findViewById( R.id.buttonAdd );
		addButton.setOnClickListener( this );
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );

		// 2721 is the request code launchCardScanner uses; the scan arrives as a CreditCard parcel
		// under the card.io result key.
		if ( requestCode == 2721 && data != null && data.hasExtra( "io.card.payment.scanResult" ) )
		{
			CreditCard scanResult = data.getParcelableExtra( "io.card.payment.scanResult" );
			fillFromScan( scanResult );
		}
	}

	@Override
	public void onClick( View v )
	{
		switch ( v.getId() )
		{
			case R.id.buttonAdd:
				submitCard();
				break;

			case R.id.imageViewScanCardCamera:
				startScanIfPermitted();
				break;
		}
	}

	@Override
	public void onCameraPermissionResult( boolean granted )
	{
	}

	@Override
	public void onTextChanged( CharSequence s, int start, int before, int count )
	{
	}

	@Override
	public void beforeTextChanged( CharSequence s, int start, int count, int after )
	{
	}

	@Override
	public void afterTextChanged( Editable editable )
	{
		// Recomputed on every text change in any of the four fields, so clearing one disables the
		// button again.
		if ( isFormComplete() )
		{
			addButton.setEnabled( true );
		}
		else
		{
			addButton.setEnabled( false );
		}
	}

	// region framework related (lifecycle)

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// The inherited activity field is set here; the snackbars, the binders and the request
		// callback all use it.
		activity = getActivity();
		setTitle( activity.getString( R.string.payment_title_add_credit_card ) );
		setCameraCallback( this );

		// Created before onCreateView so the field binders in bindToolbar have an object to write
		// to.
		createCardInfo();
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View fragmentLayout = inflater.inflate( R.layout.fragment_add_card, container, false );
		bindToolbar( fragmentLayout );
		return fragmentLayout;
	}

	// endregion

}
