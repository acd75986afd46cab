package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The outside services the app calls besides its backend, answered from the seeded street table
 * ("ruas"): the CEP lookups (backend and ViaCEP shapes), the street suggestions, a Nominatim-style
 * search and an OSRM-style route.
 */
final class GeoServices {

    private static final double EARTH_RADIUS_M = 6_371_000.0;
    private static final double SPEED_M_PER_S = 25_000.0 / 3600.0;

    private GeoServices() {
    }

    /** Lowercase, accents removed, trimmed: how street, city and state names are compared. */
    static String norm(String s) {
        if (s == null) return "";
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT).trim();
    }

    static JsonObject ruaPorCep(JsonArray ruas, String cep) {
        String digits = cep == null ? "" : cep.replaceAll("\\D", "");
        for (JsonElement e : ruas) {
            if (StubServer.str(e.getAsJsonObject(), "cep").equals(digits)) return e.getAsJsonObject();
        }
        return null;
    }

    /** ViaCEP's ws/{cep}/json/ answer, or {"erro": true}. */
    static JsonObject viaCep(JsonArray ruas, String cep) {
        JsonObject rua = ruaPorCep(ruas, cep);
        if (rua == null) return StubServer.obj("erro", true);
        return StubServer.obj("cep", cepFormatado(StubServer.str(rua, "cep")), "logradouro", rua.get("logradouro"),
                "complemento", "", "bairro", rua.get("bairro"), "localidade", rua.get("cidade"), "uf", rua.get("uf"));
    }

    /** enderecos/sugestoes: streets whose name contains q, in the given city and state (UF or name). */
    static JsonArray sugestoes(JsonArray ruas, String q, String cidade, String estado) {
        JsonArray out = new JsonArray();
        String nq = norm(q);
        if (nq.isEmpty()) return out;
        List<String> vistos = new ArrayList<>();
        for (JsonElement e : ruas) {
            JsonObject rua = e.getAsJsonObject();
            String logradouro = StubServer.str(rua, "logradouro");
            String bairro = StubServer.str(rua, "bairro");
            if (!norm(logradouro).contains(nq)) continue;
            if (!norm(cidade).isEmpty() && !norm(cidade).equals(norm(StubServer.str(rua, "cidade")))) continue;
            if (!norm(estado).isEmpty() && !norm(estado).equals(norm(StubServer.str(rua, "uf")))
                    && !norm(estado).equals(norm(StubServer.str(rua, "estado")))) continue;
            if (vistos.contains(logradouro + "|" + bairro)) continue;
            vistos.add(logradouro + "|" + bairro);
            out.add(StubServer.obj("street", logradouro, "neighborhood", bairro, "description",
                    logradouro + " - " + bairro + ", " + StubServer.str(rua, "cidade") + " - " + StubServer.str(rua, "uf")));
        }
        return out;
    }

    /**
     * Nominatim search. q is "street, [number,] bairro, cidade, [uf,] Brazil": the street must equal a
     * table street (or be its tail, "Augusta" for "Rua Augusta") and one of the later pieces must be
     * its city. A given number must lie within numero_min (default 1) .. numero_max of that entry.
     */
    static JsonArray nominatim(JsonArray ruas, Map<String, String> params) {
        JsonArray out = new JsonArray();
        List<String> pieces = new ArrayList<>();
        for (String p : params.getOrDefault("q", "").split(",")) {
            if (!p.trim().isEmpty()) pieces.add(p.trim());
        }
        while (!pieces.isEmpty() && List.of("brazil", "brasil").contains(norm(pieces.get(pieces.size() - 1)))) {
            pieces.remove(pieces.size() - 1);
        }
        if (pieces.isEmpty()) return out;
        String limite = params.getOrDefault("limit", "").trim();
        // Defaults to 10 as Nominatim does, but with no cap; Nominatim allows at most 40.
        int limit = limite.matches("\\d{1,4}") ? Integer.parseInt(limite) : 10;
        String rua = norm(pieces.get(0));
        Integer numero = null;
        int resto = 1;
        if (pieces.size() > 1 && pieces.get(1).matches("\\d+.*")) {
            numero = Integer.parseInt(pieces.get(1).replaceAll("^(\\d+).*$", "$1"));
            resto = 2;
        }
        List<String> lugares = new ArrayList<>();
        for (String p : pieces.subList(resto, pieces.size())) lugares.add(norm(p));

        for (JsonElement e : ruas) {
            if (out.size() >= limit) break;
            JsonObject r = e.getAsJsonObject();
            String nome = norm(StubServer.str(r, "logradouro"));
            if (!nome.equals(rua) && !nome.endsWith(" " + rua)) continue;
            if (!lugares.contains(norm(StubServer.str(r, "cidade")))) continue;
            if (numero != null) {
                int min = r.has("numero_min") ? r.get("numero_min").getAsInt() : 1;
                int max = r.has("numero_max") ? r.get("numero_max").getAsInt() : Integer.MAX_VALUE;
                if (numero < min || numero > max) continue;
            }
            String cep = cepFormatado(StubServer.str(r, "cep"));
            JsonObject address = StubServer.obj("road", r.get("logradouro"), "suburb", r.get("bairro"),
                    "city", r.get("cidade"), "state", r.get("estado"), "postcode", cep, "country", "Brasil");
            if (numero != null) address.addProperty("house_number", String.valueOf(numero));
            String numeroEBairro = (numero == null ? "" : numero + ", ") + StubServer.str(r, "bairro");
            // place_id only counts results from 1, unlike a real Nominatim id.
            JsonObject place = StubServer.obj("place_id", out.size() + 1, "lat", r.get("lat").getAsString(),
                    "lon", r.get("lon").getAsString(), "display_name", String.join(", ", StubServer.str(r, "logradouro"),
                    numeroEBairro, StubServer.str(r, "cidade"), StubServer.str(r, "estado"), cep, "Brasil"),
                    "address", address);
            out.add(place);
        }
        return out;
    }

    /**
     * OSRM route for "lon1,lat1;lon2,lat2": an L-shaped path, first along the start's latitude to
     * the end's longitude, then along that longitude; distance by haversine, duration at 25 km/h.
     */
    static JsonObject osrmRoute(String coordinates) {
        String[] points = coordinates.split(";");
        if (points.length < 2) throw new StubServer.ApiError(400, "Coordenadas inválidas.");
        double[] a = lonLat(points[0]);
        double[] b = lonLat(points[points.length - 1]);
        double[] corner = {b[0], a[1]};
        double distance = haversine(a, corner) + haversine(corner, b);

        JsonArray coords = new JsonArray();
        for (double[] p : new double[][]{a, corner, b}) coords.add(StubServer.GSON.toJsonTree(p));
        JsonObject route = StubServer.obj("distance", Math.round(distance * 10) / 10.0,
                "duration", Math.round(distance / SPEED_M_PER_S * 10) / 10.0,
                "geometry", StubServer.obj("type", "LineString", "coordinates", coords));
        JsonArray routes = new JsonArray();
        routes.add(route);
        // Carries no legs, weight or waypoints, which a real OSRM answer has.
        return StubServer.obj("code", "Ok", "routes", routes);
    }

    private static double[] lonLat(String point) {
        String[] parts = point.split(",");
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (RuntimeException e) {
            throw new StubServer.ApiError(400, "Coordenadas inválidas.");
        }
    }

    /** Great-circle distance in metres between two [lon, lat] points. */
    private static double haversine(double[] p, double[] q) {
        double dLat = Math.toRadians(q[1] - p[1]);
        double dLon = Math.toRadians(q[0] - p[0]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(p[1]))
                * Math.cos(Math.toRadians(q[1])) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(h));
    }

    private static String cepFormatado(String cep) {
        return cep.length() == 8 ? cep.substring(0, 5) + "-" + cep.substring(5) : cep;
    }
}
