/*
 * Stand-in for the app's REST backend (host side, test classpath only): the data the
 * BackendServer holds in memory, loaded from stubs/host/backend-data.json. Field names of the
 * classes that go out as JSON are the ones the app's model classes read.
 */
package de.velrato.boschsi.chargeandpay.android.stubs.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BackendState {
    public List<Item> countries = new ArrayList<>();
    public Map<String, List<Item>> languages = new LinkedHashMap<>();
    public List<Item> carCompanies = new ArrayList<>();
    public List<User> users = new ArrayList<>();
    public List<Station> stations = new ArrayList<>();
    public List<Process> processes = new ArrayList<>();
    public List<Poi> pois = new ArrayList<>();
    /** Bodies of authenticated/v3/spot/feedback, each with "userId" added. */
    public List<JsonObject> spotFeedback = new ArrayList<>();
    /** Bodies sent to the feedback host (POST feedback/feedbacks). */
    public List<JsonObject> feedback = new ArrayList<>();
    /** User ids for which a password reset was requested. */
    public List<String> passwordResets = new ArrayList<>();
    /** Cards waiting for 3-D Secure, by token3ds. */
    public Map<String, Pending> pending3ds = new LinkedHashMap<>();
    public int seq = 100;
    /** Paths (regular expressions) answered with 503, as a server that is down; a test's own call sets them. */
    public List<String> unavailable = new ArrayList<>();

    /** Spinner entry (SpinnerList: id, displayName). */
    public static final class Item {
        public String id, displayName;
    }

    public static final class User {
        public String userId, password, email, accountType, firstName, surname, street, streetNumber,
            postalCode, city, countryCode, languageCode;
        public Map<String, Boolean> consents = new LinkedHashMap<>();
        public List<PaymentOption> paymentOptions = new ArrayList<>();
        public String defaultPaymentOptionId;
        public List<String> rfids = new ArrayList<>();
        public List<String> favourites = new ArrayList<>();
        public Integer companyId;
        public String costCenter, employeeNumber, contractNumber, contractStart, contractEnd, vehiclePlate;

        public boolean isCompany() {
            return "COMPANY_CAR".equals(accountType);
        }
    }

    public static final class PaymentOption {
        public String type, displayName, paymentOptionId, expiryMonth, expiryYear;
    }

    public static final class Pending {
        public String userId;
        public PaymentOption option;
    }

    public static final class Product {
        public long id;
        public float amount, minServiceFee;
        public String currency, unit, terms;
    }

    public static final class Station {
        public String id, name, cpo, street, streetNumber, postalCode, city, country, accessType,
            openingHours, hotline, floor;
        public double lat, lng;
        public boolean open24Hours;
        public List<String> authModes = new ArrayList<>(), chargingModes = new ArrayList<>();
        public List<Spot> spots = new ArrayList<>();

        public String address() {
            return street + " " + streetNumber + ", " + postalCode + " " + city;
        }
    }

    public static final class Spot {
        public String evseId, status, additionalInfo;
        public List<String> plugTypes = new ArrayList<>();
        public double power;
        public Product product;
        public List<String> tariffText;
    }

    /** Coordinates as the app's filter.Coordinates reads them. */
    public static final class Coords {
        public double latitude, longitude;

        Coords(double lat, double lng) {
            latitude = lat;
            longitude = lng;
        }
    }

    /** A charging process in the app's ChargingProcess JSON shape, plus its owner. */
    public static final class Process {
        public String userId, id, startDate, endDate, duration, amount, currency, cpoName, address, city,
            evseId, consumptionInKwh, paymentStatus, rfidCardNumber, vehicleMileage;
        public Coords geoCoordinate;
        public Map<String, String> spotIdentification;
        public Product product;
        public boolean inProgress;
    }

    public static final class Poi {
        public String name, type, hours;
        public double lat, lng, rating;
    }

    public synchronized User user(String userId) {
        for (User u : users) {
            if (u.userId.equalsIgnoreCase(userId)) return u;
        }
        return null;
    }

    public synchronized Spot spot(String evseId) {
        Station s = stationOf(evseId);
        if (s != null) for (Spot p : s.spots) if (p.evseId.equals(evseId)) return p;
        return null;
    }

    public synchronized Station stationOf(String evseId) {
        for (Station s : stations) for (Spot p : s.spots) if (p.evseId.equals(evseId)) return s;
        return null;
    }

    public synchronized List<Process> processesOf(String userId) {
        List<Process> list = new ArrayList<>();
        for (Process p : processes) if (p.userId.equalsIgnoreCase(userId)) list.add(p);
        return list;
    }
}
