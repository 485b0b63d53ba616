/*
 * Runs GeocodeAddressIntentService under Robolectric with an intent shaped like a caller's and
 * checks what it reports to the ResultReceiver. A shadowed Geocoder that returns one fixed address
 * for any query lets the success test cover both the lookup by coordinates and the lookup by place
 * name. The failure test runs with the default geocoder and covers an out-of-range latitude, an
 * unknown fetch type and a lookup that finds no address.
 */
package app.isc.sn.spv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import app.isc.sn.spv.Services.GeocodeAddressIntentService;
import app.isc.sn.spv.Utilities.Constants;

@RunWith(RobolectricTestRunner.class)
public class GeocodeAddressIntentServiceTest {

    /** The host's geocoder, knowing one address for any place name or position asked. */
    @Implements(Geocoder.class)
    public static class ShadowGeocoderWithAddress {
        /**
         * Builds the single address returned: two address lines, the given locality and the given
         * coordinates, so each test can check that its own input came back.
         */
        private static Address address(double latitude, double longitude, String locality) {
            Address address = new Address(Locale.FRANCE);
            address.setAddressLine(0, "Place de l'Indépendance");
            address.setAddressLine(1, locality + ", Sénégal");
            address.setLocality(locality);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            return address;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Reverse lookup echoes the asked point with Dakar as locality, e.g. 14.7167, -17.4677
            // comes back as that same point.
            return Collections.singletonList(address(latitude, longitude, "Dakar"));
        }

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            // Name lookup uses fixed coordinates and puts the asked name in the locality, so
            // searching Thiès returns an address whose locality is Thiès.
            return Collections.singletonList(address(14.6928, -17.4467, locationName));
        }
    }

    /**
     * Both fields are written by the receiver; -1 marks that no result has arrived.
     */
    private int resultCode = -1;
    private Bundle resultData;

    /** Starts the service with the intent that a caller builds, and gives what its receiver got. */
    private String fetch(int fetchType, String name, double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, GeocodeAddressIntentService.class)
                .putExtra(Constants.FETCH_TYPE_EXTRA, fetchType)
                .putExtra(Constants.LOCATION_NAME_DATA_EXTRA, name)
                .putExtra(Constants.LOCATION_LATITUDE_DATA_EXTRA, latitude)
                .putExtra(Constants.LOCATION_LONGITUDE_DATA_EXTRA, longitude)
                .putExtra(Constants.RECEIVER, new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int code, Bundle data) {
                        resultCode = code;
                        resultData = data;
                    }
                });
        // Fails early if the manifest does not declare the service, since resolveService then
        // finds nothing.
        assertNotNull(app.getPackageManager().resolveService(intent, 0));
        // handleIntent runs the work in this thread, and a ResultReceiver built with a null
        // handler is called in the sending thread, so resultData is set by the time it is read
        // below.
        Robolectric.buildIntentService(GeocodeAddressIntentService.class, intent).handleIntent();
        return resultData.getString(Constants.RESULT_DATA_KEY);
    }

    @Test
    @Config(shadows = ShadowGeocoderWithAddress.class)
    public void coordinatesOrAPlaceNameGiveTheirAddress() {
        String lines = fetch(Constants.USE_ADDRESS_LOCATION, null, 14.7167, -17.4677);
        assertEquals(Constants.SUCCESS_RESULT, resultCode);
        // The two address lines are joined with the platform line separator, with none after the
        // last line.
        assertEquals("Place de l'Indépendance" + System.getProperty("line.separator") + "Dakar, Sénégal", lines);
        Address address = resultData.getParcelable(Constants.RESULT_ADDRESS);
        assertEquals(14.7167, address.getLatitude(), 0);

        fetch(Constants.USE_ADDRESS_NAME, "Thiès", 0, 0);
        assertEquals(Constants.SUCCESS_RESULT, resultCode);
        assertEquals("Thiès", ((Address) resultData.getParcelable(Constants.RESULT_ADDRESS)).getLocality());
    }

    @Test
    public void anInvalidPositionAnUnknownTypeOrNoAddressFail() {
        // 91 lies outside the latitude range of -90 to 90, so the service answers with the message
        // alone and no address.
        assertEquals("Latitude ou Longitude non valide", fetch(Constants.USE_ADDRESS_LOCATION, null, 91, 0));
        assertEquals(Constants.FAILURE_RESULT, resultCode);
        assertNull(resultData.getParcelable(Constants.RESULT_ADDRESS));

        // 0 is used here as a fetch type the service does not handle, which it reports as unknown.
        assertEquals("Type Inconnu", fetch(0, "Dakar", 0, 0));
        assertEquals(Constants.FAILURE_RESULT, resultCode);

        // Without the shadow the geocoder finds no address, so valid coordinates still fail; the
        // message keeps its trailing space.
        assertEquals("Inconnu ", fetch(Constants.USE_ADDRESS_LOCATION, null, 14.7167, -17.4677));
        assertEquals(Constants.FAILURE_RESULT, resultCode);
    }
}
