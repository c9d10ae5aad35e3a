/*
 * Loads service entries from the services.json asset once, in the constructor, and looks entries
 * up by name, falling back to the entry marked default. If reading fails, the message is logged
 * and the list stays empty, so every lookup returns null.
 */
package de.velrato.boschsi.chargeandpay.android.shared.util;

import android.content.Context;

import com.google.gson.Gson;

import de.velrato.boschsi.chargeandpay.android.login.ServiceEntry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceCatalog {

    private static final Logger LOG = LoggerFactory.getLogger(ServiceCatalog.class);

    private final Context context;

    private List<ServiceEntry> services = new ArrayList<>();

    public ServiceCatalog(final Context context) {
        this.context = context;
        loadServices();
    }

    private void loadServices() {

        BufferedReader serviceReader = null;
        try {
            serviceReader = new BufferedReader(new InputStreamReader(context.getAssets().open("services.json"), Charset.forName("UTF-8")));
            // Gson maps the JSON array onto ServiceEntry objects. Arrays.asList wraps that array
            // in a fixed-size list, so callers of getServices cannot add or remove entries.
            services = Arrays.asList(new Gson().fromJson(serviceReader, ServiceEntry[].class));

        } catch (final IOException e) {
            LOG.error(e.getMessage());
        } finally {
            try {
                if (serviceReader != null) {
                    serviceReader.close();
                }
            } catch (final IOException e) {
                LOG.error(e.getMessage());
            }
        }
    }

    public ServiceEntry findByName(final String name) {
        for (final ServiceEntry entry : services) {
            // Names are compared exactly and case-sensitively. A null or unknown name gets the
            // default entry instead, or null when no entry is marked default.
            if (entry.getName().equals(name)) {
                return entry;
            }
        }
        return findDefault(); //if nothing is found return default
    }

    public ServiceEntry findDefault() {
        for (final ServiceEntry entry : services) {
            if (entry.isDefault()) {
                return entry;
            }
        }
        return null;
    }

    public List<ServiceEntry> getServices() {
        return services;
    }


}
