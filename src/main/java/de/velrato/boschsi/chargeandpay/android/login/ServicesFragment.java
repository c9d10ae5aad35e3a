/*
 * Service picker screen. A spinner shows a placeholder at position 0, then the selectable catalog
 * names, then at most one extra entry for a custom service. Picking a catalog entry tints the
 * toolbar and saves that entry as the current service. A URL typed in the dialog from the toolbar
 * menu is checked in onConfirm, saved, and appended to the spinner. The selection survives
 * recreation through onSaveInstanceState and onCreateView. A switch sets PayPal and Adyen to
 * sandbox or live together.
 */
package de.velrato.boschsi.chargeandpay.android.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.ToolbarFragment;
import de.velrato.boschsi.chargeandpay.android.dialog.ConfirmDialog;
import de.velrato.boschsi.chargeandpay.android.dialog.ConfirmDialog2;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.ToolbarStyle;
import de.velrato.boschsi.chargeandpay.android.shared.util.ServiceCatalog;
import de.velrato.boschsi.chargeandpay.android.shared.util.UserPreferences;

import java.util.ArrayList;
import java.util.List;

public class ServicesFragment extends ToolbarFragment implements ConfirmDialog.ConfirmDialogCallback
{

	protected ServiceCatalog serviceCatalog;
	protected Button continueButton;
	protected Spinner serviceSpinner;
	protected ArrayAdapter<String> adapter;
	private UserPreferences preferences;
	private List<String> serviceNames;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setToolbarStyle(ToolbarStyle.LOGO);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	    View rootView = inflater.inflate(R.layout.fragment_services, container, false);
		serviceSpinner = rootView.findViewById(R.id.services_select_service_spinner);
		continueButton = rootView.findViewById(R.id.services_to_login_button);
		applyButtonFonts(continueButton);
		setHasOptionsMenu(true);
		preferences = new UserPreferences(getActivity());
		serviceCatalog = new ServiceCatalog(getActivity());
		// The list holds the selectable names with the placeholder inserted at 0, so catalog name
		// i sits at spinner position i+1. The adapter wraps this same list, so later edits appear
		// after notifyDataSetChanged.
		serviceNames = getServiceNames(true);
		serviceNames.add(0, getString(R.string.services_select_service));
		adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_services, serviceNames);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_services);
		serviceSpinner.setAdapter(adapter);
        setupListeners();
		if (serviceSpinner != null)
		{
			ServiceEntry serviceEntry;
			// On a first start the stored current service is shown. After recreation the saved
			// selection is restored only if a service name is stored.
			if (savedInstanceState == null)
			{
				// use default or current service
				serviceEntry = preferences.getCurrentService();
				selectService(serviceEntry);
			}
			else if (preferences.hasServiceName())
			{
				// restore selected service from savedInstanceState
				int selectedPosition = savedInstanceState.getInt("SelectedServicePosition");
				// Position 0, the placeholder, is set directly; any other position is restored by
				// looking up the saved name.
				if (selectedPosition <= 0)
				{
					serviceSpinner.setSelection(selectedPosition);
				}
				else
				{
					String serviceName = savedInstanceState.getString("SelectedServiceName");
					serviceEntry = serviceCatalog.findByName(serviceName);
					selectService(serviceEntry);
				}
			}
		}
	    SwitchCompat paypalSandboxSwitcher = rootView.findViewById(R.id.paypal_sandbox);
	    // The switch starts on only when PayPal and Adyen are both stored as sandbox; a mixed
	    // state shows off.
	    if("sandbox".equals(preferences.getPayPalEnvironment()) && "adyen_sandbox".equals(preferences.getAdyenEnvironment()))
	    	paypalSandboxSwitcher.setChecked(true);
	    paypalSandboxSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	      @Override
	      public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
	        // Each toggle writes both providers at once, keeping them in the same mode.
	        preferences.savePayPalEnvironment(isChecked? "sandbox": "live");
	        preferences.saveAdyenEnvironment(isChecked? "adyen_sandbox": "adyen_live");
	      }
    });
		bindToolbar(rootView);
		return rootView;
	}

	@Override
	protected void bindToolbar(View rootView)
	{
		super.bindToolbar(rootView);
		getToolbar().inflateMenu(R.menu.services);
		getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
		{

			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				// The manual service item opens a dialog whose input comes back through onConfirm.
				if (item.getItemId() == R.id.services_menu_item_manual_service)
				{
					ConfirmDialog2.newInstance(ServicesFragment.this, R.string.services_dialog, R.string.dialog_ok, R.string.dialog_cancel)
                            .show(ServicesFragment.this.getFragmentManager(), "dialog", ServicesFragment.this.isActivityResumed());
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Enables continue unless the placeholder is selected.
		continueButton.setEnabled(!(serviceSpinner.getSelectedItemPosition() == 0));
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	/**
	 * Null entries are ignored. A selectable entry is found by name; if it is missing, the index
	 * equals the list size. A non-selectable entry, such as a custom URL, replaces any earlier
	 * extra item and becomes the last one.
	 */
	protected void selectService(ServiceEntry entry)
	{
		if (entry == null)
		{
			return;
		}
		if (entry.isSelectable())
		{
			int currentSelection = serviceNames.size();
			for (int i = 0; i < serviceNames.size(); i++)
			{
				if (serviceNames.get(i).equals(entry.getName()))
				{
					currentSelection = i;
					break;
				}
			}
			serviceSpinner.setSelection(currentSelection);
		}
		else
		{
			// remove old entry if not selectable
			if (getServiceNames(true).size() + 1 < serviceNames.size())
			{
				serviceNames.remove(serviceNames.size() - 1);
			}
			// use custom service url as label
			serviceNames.add(entry.getName());
			if (serviceSpinner.getAdapter() instanceof ArrayAdapter)
			{
				((ArrayAdapter) serviceSpinner.getAdapter()).notifyDataSetChanged();
			}
			serviceSpinner.setSelection(serviceNames.size() - 1);
		}
	}

	/**
	 * Splits the catalog by its selectable flag and returns one side, rebuilding both lists from
	 * the catalog on each call; every call here passes true.
	 */
	private List<String> getServiceNames(boolean selectable)
	{
		List<String> unselectableNames = new ArrayList<>();
		List<String> selectableNames = new ArrayList<>();
		for (ServiceEntry entry : serviceCatalog.getServices())
		{
			if (entry.isSelectable())
			{
				selectableNames.add(entry.getName());
			}
			else
			{
				unselectableNames.add(entry.getName());
			}
		}
		if (!selectable)
		{
			return unselectableNames;
		}
		else
		{
			return selectableNames;
		}
	}

	private void setupListeners()
	{
		serviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				continueButton.setEnabled(isValidPosition(position));
				// Position 0 is the placeholder, so nothing is tinted or saved for it.
				if (position > 0)
				{
					ServiceEntry entry = serviceCatalog.findByName(serviceNames.get(position));
					toolbar.setBackgroundColor(entry.isDefault() ? getToolbarBackgroundColor() : getIconColor());
					// Only named entries are saved here, while a URL label is saved in
					// onConfirm when it is entered.
					if (!ServiceEntry.isValidUrl((String) serviceSpinner.getSelectedItem()))
					{
						preferences.saveServiceName(entry);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});
		continueButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Continue leaves through a back press, so the next screen follows from the back
				// stack.
				getActivity().onBackPressed();
			}
		});
	}

	/**
	 * Only position 0, the placeholder, is invalid. Every other branch returns true, including the
	 * extra entry at n+1 and any position past it.
	 */
	private boolean isValidPosition(int position)
	{
		boolean valid;
		if (position > 0 && position < getServiceNames(true).size() + 1)
		{
			valid = true;
		}
		else if (position == getServiceNames(true).size() + 1)
		{
			valid = true;
		}
		else if (position == 0)
		{
			valid = false;
		}
		else
		{
			valid = true;
		}
		return valid;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// save current selection to restore it later
		if (serviceSpinner != null)
		{
			// Stores the position and, unless the placeholder is selected, the label at it;
			// onCreateView reads both back.
			outState.putInt("SelectedServicePosition", serviceSpinner.getSelectedItemPosition());
			if (serviceSpinner.getSelectedItemPosition() > 0)
			{
				outState.putString("SelectedServiceName", serviceNames.get(serviceSpinner.getSelectedItemPosition()));
			}
		}
	}

	@Override
	public void onConfirm(String input)
	{
		// Input that names a catalog entry selects it directly. With no match, or when the match
		// is the default entry but its name differs from the input, the input must be a valid web
		// URL. Empty or invalid input shows a notice and stops; a valid URL becomes a custom entry
		// named and addressed by the URL and is saved.
		ServiceEntry entry = serviceCatalog.findByName(input);
		if (entry == null || (entry.isDefault() && !entry.getName().equals(input)))
		{
			if (TextUtils.isEmpty(input) || !ServiceEntry.isValidUrl(input))
			{
				ConfirmDialog
						.newInstance(null, getString(R.string.services_dialog_no_service_title),
								getString(R.string.services_dialog), getString(R.string.dialog_ok), null)
						.show(getFragmentManager(), "dialog", isActivityResumed());
				return;
			}
			else
			{
				ServiceEntry customEntry = new ServiceEntry(input, input);
				customEntry.setName(input);
				customEntry.setUrl(input);
				preferences.saveServiceName(customEntry);
				entry = customEntry;
			}
		}
		// entry is the new custom entry when a URL was just saved, so the spinner shows its URL.
		selectService(entry);
	}

	@Override
	public void onCancel()
	{

	}
}
