// Stand-in for osmbonuspack's org.osmdroid.bonuspack.location.GeocoderNominatim (osmbonuspack is not
// served). It does a real Nominatim-style search over HTTP and turns the JSON answer into Address
// objects. The JVM system property "nominatim.url", when set, replaces the service URL given to
// setService(), so the app can be pointed at the stub server on this machine.
package org.osmdroid.bonuspack.location;

import android.location.Address;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeocoderNominatim {
    private final String mUserAgent;
    private String mServiceUrl;

    public GeocoderNominatim(String userAgent) {
        mUserAgent = userAgent;
    }

    public void setService(String serviceUrl) {
        mServiceUrl = System.getProperty("nominatim.url", serviceUrl);
    }

    public List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        String url = mServiceUrl + "search?q=" + URLEncoder.encode(locationName, "UTF-8")
                + "&format=json&addressdetails=1&limit=" + maxResults;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("User-Agent", mUserAgent);
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("Nominatim respondeu HTTP " + code);
            }
            JsonArray results;
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                results = JsonParser.parseReader(reader).getAsJsonArray();
            } catch (JsonParseException | IllegalStateException e) {
                throw new IOException("Resposta inválida do Nominatim", e);
            }
            List<Address> addresses = new ArrayList<>();
            for (JsonElement element : results) {
                addresses.add(toAddress(element.getAsJsonObject()));
            }
            return addresses;
        } finally {
            connection.disconnect();
        }
    }

    private static Address toAddress(JsonObject result) {
        // Every address gets the pt-BR locale here, whereas osmbonuspack's geocoder uses the
        // locale it was built with, the device default for this constructor.
        Address address = new Address(new Locale("pt", "BR"));
        address.setLatitude(result.get("lat").getAsDouble());
        address.setLongitude(result.get("lon").getAsDouble());
        address.setFeatureName(text(result, "display_name"));
        JsonObject details = result.has("address") ? result.getAsJsonObject("address") : new JsonObject();
        address.setThoroughfare(text(details, "road"));
        address.setSubThoroughfare(text(details, "house_number"));
        address.setSubLocality(text(details, "suburb"));
        address.setLocality(text(details, "city"));
        address.setAdminArea(text(details, "state"));
        address.setPostalCode(text(details, "postcode"));
        address.setCountryName(text(details, "country"));
        return address;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
