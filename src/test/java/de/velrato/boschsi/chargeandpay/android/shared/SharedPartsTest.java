/*
 * Tests shared widgets and the Gson models of backend answers directly, without starting an
 * activity. Each widget is built in a context themed with AppTheme, then measured, laid out or
 * drawn by hand, and checked on its sizes, its icon position or its background. The model tests
 * parse small JSON strings, or compare two filters that were built the same way.
 */
package de.velrato.boschsi.chargeandpay.android.shared;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.ContextThemeWrapper;
import android.view.View.MeasureSpec;

import com.bosch.app.lib.widget.BoschButton;
import com.bosch.app.lib.widget.BoschDivider;
import com.bosch.app.lib.widget.BoschImageView;
import com.bosch.si.boschapp.R;
import com.google.gson.Gson;

import de.velrato.boschsi.chargeandpay.android.shared.api.model.FavouriteChargingStation;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.SpotDetails;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.StationFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Shared widgets and the models of the backend's answers, where no screen reaches them. */
@RunWith(RobolectricTestRunner.class)
public class SharedPartsTest {

    /**
     * Wraps the application with AppTheme so that the widgets' themed attributes resolve. A new
     * wrapper is made on each call.
     */
    private static Context themed() {
        return new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    }

    @Test
    public void dividerTakesItsConfiguredHeight() {
        BoschDivider divider = new BoschDivider(themed(), null);
        // The width is fixed at 300 and the height is left unspecified, so the measured height is
        // the one the divider chooses for itself, which must equal the lu dimension.
        divider.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals((int) themed().getResources().getDimension(R.dimen.lu), divider.getMeasuredHeight());
    }

    /**
     * Worked example: if centred text puts the icon's left edge at 100, left gravity must give 0
     * and right gravity 200, give or take 1 px. That is, the free space that centring splits in
     * two halves goes entirely to one side.
     */
    @Test
    public void buttonIconSitsAtTheEdgeTheTextIsPulledTo() {
        BoschButton button = new BoschButton(themed(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.boschIcon, "user").addAttribute(android.R.attr.text, "Start").build());
        int centre = iconLeft(button, Gravity.CENTER_HORIZONTAL);
        assertTrue(String.valueOf(centre), centre > 0);
        assertEquals(0, iconLeft(button, Gravity.LEFT));
        assertEquals(2 * centre, iconLeft(button, Gravity.RIGHT), 1);
    }

    /**
     * The background is null for an ordinal that is given as an integer resource and names no
     * icon.
     */
    @Test
    public void imageViewWithAnOrdinalThatNamesNoIconHasNoBackground() {
        // a layout may give the ordinal through an integer resource
        assertNull(new BoschImageView(themed(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.boschIcon, "@android:integer/config_shortAnimTime").build()).getBackground());
    }

    @Test
    public void answersKeepFavouriteOpeningHoursAndSpotTariff() {
        // Gson fills fields by their JSON names, so these checks fail if the model's openingHours
        // or tariff fields are renamed or dropped.
        FavouriteChargingStation favourite = new Gson().fromJson("{\"stationName\":\"Alexanderplatz\",\"openingHours\":\"Mo-Fr 8-20\"}", FavouriteChargingStation.class);
        assertEquals("Mo-Fr 8-20", favourite.getOpeningHours());
        SpotDetails spot = new Gson().fromJson("{\"evseId\":\"DE*BSI*E1\",\"tariff\":\"0.39 EUR/kWh\"}", SpotDetails.class);
        assertEquals("0.39 EUR/kWh", spot.getTariff());
    }

    @Test
    public void filtersWithoutAMaximumCapacityHashAlike() {
        // Only the minimum capacity is set and the maximum stays unset on both filters; they must
        // be equal and give the same hash code.
        StationFilter filter = new StationFilter();
        filter.setMinCapacity(7.4);
        StationFilter same = new StationFilter();
        same.setMinCapacity(7.4);
        assertEquals(filter, same);
        assertEquals(filter.hashCode(), same.hashCode());
    }

    /** Draws the button, 600 px wide, with this gravity and gives its icon's left edge. */
    private static int iconLeft(BoschButton button, int gravity) {
        // CENTER_VERTICAL is added so that only the horizontal gravity changes between calls.
        button.setGravity(gravity | Gravity.CENTER_VERTICAL);
        button.measure(MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(200, MeasureSpec.AT_MOST));
        button.layout(0, 0, 600, button.getMeasuredHeight());
        // Drawing onto a bitmap lets the button place its icon. The bitmap's height is at least 1
        // because createBitmap rejects a zero height.
        button.draw(new Canvas(Bitmap.createBitmap(600, Math.max(1, button.getMeasuredHeight()), Bitmap.Config.ARGB_8888)));
        // Index 0 of getCompoundDrawables is the left drawable, whose bounds give the icon's left
        // edge.
        return button.getCompoundDrawables()[0].getBounds().left;
    }
}
