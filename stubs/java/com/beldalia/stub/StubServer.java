/*
 * Stand-in for the company's web service and for the distance-matrix service, which can't be had
 * here. It listens on 127.0.0.1, signs workers in from its data (stubs/data.json by default),
 * answers the sync in the form the app's Consommeur parses (a note marked "supprime" is listed as
 * deleted), keeps the pointages, agenda-done calls,
 * notes and read acknowledgements it receives (later syncs show them), and computes distances and
 * durations from coordinates. Everything is kept in memory for the life of the server.
 */
package com.beldalia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StubServer {

    public static final String REFUSED = "ERROR authentification web service";

    private final JsonObject data;
    /** What the app sent: one object per pointage event, agenda-done call and note. */
    public final List<Map<String, String>> pointages = new ArrayList<>();
    public final List<Map<String, String>> agendasDone = new ArrayList<>();
    private ServerSocket socket;

    public StubServer(JsonObject data) {
        this.data = data;
    }

    public static JsonObject load(String path) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = new StubServer(load(args.length > 1 ? args[1] : "stubs/data.json"));
        stub.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub web service on 127.0.0.1:" + stub.port());
    }

    public synchronized void start(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            while (!socket.isClosed()) {
                try (Socket client = socket.accept()) {
                    serve(client);
                } catch (IOException e) {
                    // the connection or the server is gone; the loop ends with the server
                }
            }
        }, "stub-web-service");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public JsonObject data() {
        return data;
    }

    /**
     * One request per connection. The target runs from the request line's first space to its
     * last: the JVM sends a space in a URL as it is, where a phone would encode it.
     */
    private void serve(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
        String line = in.readLine();
        if (line == null) return;
        int length = 0;
        for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
            if (header.toLowerCase(Locale.ROOT).startsWith("content-length:")) length = Integer.parseInt(header.substring(15).trim());
        }
        in.skip(length);
        String target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' '));
        int q = target.indexOf('?');
        String body;
        try {
            body = answer(q < 0 ? target : target.substring(0, q), query(q < 0 ? null : target.substring(q + 1).replace(" ", "%20")));
        } catch (RuntimeException e) {
            body = "ERROR " + e;
        }
        byte[] bytes = body.getBytes(StandardCharsets.ISO_8859_1);
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=ISO-8859-1\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            params.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    synchronized String answer(String path, Map<String, String> params) {
        // Distance requests skip the login check and no API key is read, whereas the public
        // Distance Matrix service refuses a request without a valid key.
        if (path.endsWith("/distancematrix/json")) return distance(params);
        JsonObject employee = signIn(params);
        if (employee == null) return REFUSED;
        switch (path) {
            case "/ws/sync":
                return sync(employee).toString();
            case "/ws/pointage":
                recordPointages(employee, params);
                return "OK";
            case "/ws/agenda":
                recordAgendaDone(employee, params);
                return "OK";
            case "/ws/note":
                return note(employee, params);
            default:
                return "ERROR unknown service " + path;
        }
    }

    private JsonObject signIn(Map<String, String> params) {
        for (JsonElement e : data.getAsJsonArray("employees")) {
            JsonObject employee = e.getAsJsonObject();
            if (employee.get("login").getAsString().equals(params.get("login"))
                    && employee.get("password").getAsString().equals(params.get("mdp"))
                    && employee.get("soc").getAsString().equals(params.get("soc"))) {
                return employee;
            }
        }
        return null;
    }

    private JsonObject client(int id) {
        for (JsonElement e : data.getAsJsonArray("clients")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        throw new IllegalArgumentException("no client " + id);
    }

    private static String date(JsonObject slot) {
        return LocalDate.now().plusDays(slot.has("day") ? slot.get("day").getAsInt() : 0).toString();
    }

    private JsonObject sync(JsonObject employee) {
        int id = employee.get("id").getAsInt();
        JsonObject answer = new JsonObject();
        answer.add("interventions", data.get("interventions"));
        answer.add("intervenants", data.get("intervenants"));
        answer.add("telegestion", telegestion(employee));
        for (JsonElement e : employee.getAsJsonArray("planning")) {
            JsonObject slot = e.getAsJsonObject();
            JsonObject agenda = new JsonObject();
            agenda.addProperty("Id_Web", slot.get("id").getAsInt());
            agenda.addProperty("Id_Aux", id);
            agenda.addProperty("Id_Usg", slot.get("client").getAsInt());
            agenda.addProperty("date", date(slot));
            agenda.addProperty("time_deb", slot.get("start").getAsString());
            agenda.addProperty("time_fin", slot.get("end").getAsString());
            agenda.addProperty("prestation", slot.get("prestation").getAsString());
            agenda.addProperty("status", slot.has("status") ? slot.get("status").getAsInt() : 1);
            agenda.addProperty("observation", slot.has("observation") ? slot.get("observation").getAsString() : " ");
            answer.add("agenda_" + slot.get("id").getAsInt(), agenda);
        }
        for (JsonElement e : employee.getAsJsonArray("clients")) {
            answer.add("client_" + e.getAsInt(), client(e.getAsInt()));
        }
        JsonObject deleted = new JsonObject();
        for (JsonElement e : data.getAsJsonArray("notes")) {
            JsonObject note = e.getAsJsonObject();
            if (!String.valueOf(id).equals(note.get("a").getAsString())) continue;
            if (note.has("supprime")) {
                deleted.addProperty(note.get("idGD").getAsString(), deletedNote(note));
                continue;
            }
            JsonObject message = note.deepCopy();
            message.addProperty("type", "RECU");
            if (!message.has("statut")) message.addProperty("statut", 0);
            answer.add("note_" + note.get("idGD").getAsInt(), message);
        }
        JsonObject mode = new JsonObject();
        mode.addProperty("gps_nfc", employee.get("gps_nfc").getAsString());
        answer.add("telegestion_mode", mode);
        answer.add("usagerASupprimer", new JsonObject());
        answer.add("noteASupprimer", deleted.size() == 0 ? new JsonArray() : deleted);
        answer.add("planningASupprimer", new JsonArray());
        for (Map.Entry<String, JsonElement> setting : data.getAsJsonObject("settings").entrySet()) {
            answer.add(setting.getKey(), setting.getValue());
        }
        return answer;
    }

    /**
     * A note the service deleted, as the app reads it back: de##a##datem##objet##message##abscence##
     * interv_plus_proche, where the app drops a##'s first character and anything after a '/'.
     */
    private static String deletedNote(JsonObject note) {
        return String.join("##", note.get("de").getAsString(), " " + note.get("a").getAsString(), note.get("datem").getAsString(),
                note.get("objet").getAsString(), note.get("message").getAsString(), note.get("abscence").getAsString(),
                note.get("interv_plus_proche").getAsString());
    }

    /**
     * One entry per client and day the employee clocked, with its last arrival and departure
     * hours ("" when not clocked), in the order they were first clocked.
     */
    private JsonArray telegestion(JsonObject employee) {
        Map<String, JsonObject> entries = new LinkedHashMap<>();
        for (Map<String, String> p : pointages) {
            if (!p.get("login").equals(employee.get("login").getAsString())) continue;
            String key = p.get("usg") + " " + p.get("date");
            JsonObject entry = entries.get(key);
            if (entry == null) {
                JsonObject client = client(Integer.parseInt(p.get("usg")));
                entry = new JsonObject();
                entry.addProperty("id_cli", p.get("usg"));
                entry.addProperty("nom_cli", client.get("nom").getAsString());
                entry.addProperty("prenom_cli", client.get("prenom").getAsString());
                entry.addProperty("date_pointage", p.get("date"));
                entry.addProperty("heure_arrivee", "");
                entry.addProperty("heure_depart", "");
                entry.addProperty("id_employe", employee.get("id").getAsString());
                entry.addProperty("id_agenda", slotId(employee, p.get("usg"), p.get("date")));
                entries.put(key, entry);
            }
            entry.addProperty("1".equals(p.get("type")) ? "heure_arrivee" : "heure_depart", p.get("hr"));
        }
        JsonArray array = new JsonArray();
        entries.values().forEach(array::add);
        return array;
    }

    private String slotId(JsonObject employee, String client, String date) {
        for (JsonElement e : employee.getAsJsonArray("planning")) {
            JsonObject slot = e.getAsJsonObject();
            if (slot.get("client").getAsString().equals(client) && date(slot).equals(date)) return slot.get("id").getAsString();
        }
        return "";
    }

    /**
     * The home sync joins several events with "*" in each parameter; the i-th parts go together.
     */
    private void recordPointages(JsonObject employee, Map<String, String> params) {
        String[] types = params.get("type").split("\\*", -1);
        for (int i = 0; i < types.length; i++) {
            Map<String, String> event = new LinkedHashMap<>();
            event.put("login", employee.get("login").getAsString());
            for (Map.Entry<String, String> p : params.entrySet()) {
                if (p.getKey().equals("login") || p.getKey().equals("mdp") || p.getKey().equals("soc") || p.getKey().equals("imei")) continue;
                String[] parts = p.getValue().split("\\*", -1);
                event.put(p.getKey(), parts.length == types.length ? parts[i] : p.getValue());
            }
            pointages.add(event);
        }
    }

    /**
     * Marks the employee's slot of that client, day and start as done (its status becomes
     * realiser).
     */
    private void recordAgendaDone(JsonObject employee, Map<String, String> params) {
        Map<String, String> call = new LinkedHashMap<>(params);
        call.put("login", employee.get("login").getAsString());
        agendasDone.add(call);
        String date = String.format(Locale.ROOT, "%s-%02d-%02d", params.get("annee"), Integer.parseInt(params.get("mois")), Integer.parseInt(params.get("jour")));
        String start = String.format(Locale.ROOT, "%02d:%02d", Integer.parseInt(params.get("hr_deb")), Integer.parseInt(params.get("mn_deb")));
        for (JsonElement e : employee.getAsJsonArray("planning")) {
            JsonObject slot = e.getAsJsonObject();
            if (slot.get("client").getAsString().equals(params.get("id_usg")) && date(slot).equals(date)
                    && slot.get("start").getAsString().startsWith(start)) {
                slot.addProperty("status", Integer.parseInt(params.get("realiser")));
            }
        }
    }

    /**
     * With id_gd, marks that note read; otherwise keeps the note the employee sent.
     */
    private String note(JsonObject employee, Map<String, String> params) {
        JsonArray notes = data.getAsJsonArray("notes");
        if (params.containsKey("id_gd")) {
            for (JsonElement e : notes) {
                if (e.getAsJsonObject().get("idGD").getAsString().equals(params.get("id_gd"))) {
                    e.getAsJsonObject().addProperty("statut", 1);
                    return "OK";
                }
            }
            return "ERROR unknown note " + params.get("id_gd");
        }
        JsonObject note = new JsonObject();
        note.addProperty("idGD", 1000 + notes.size());
        for (String key : new String[]{"de", "a", "datem", "objet", "message", "abscence", "interv_plus_proche"}) {
            note.addProperty(key, params.get(key));
        }
        note.addProperty("login", employee.get("login").getAsString());
        notes.add(note);
        return "OK";
    }

    /** Average speeds in km/h of the modes the app asks for. */
    private static final Map<String, Double> SPEEDS = Map.of("driving", 40.0, "transit", 25.0, "bicycling", 15.0, "walking", 5.0);

    /**
     * Great-circle distance between origins and destinations, and the time it takes at the mode's
     * average speed.
     */
    static String distance(Map<String, String> params) {
        // Only one "lat,lng" origin and one destination are read; the public service also takes
        // addresses and several points joined by '|', with one row per origin and one element per
        // destination. Here a '|' list fails in parseDouble and serve answers "ERROR …".
        String[] from = params.get("origins").split(",");
        String[] to = params.get("destinations").split(",");
        double lat1 = Math.toRadians(Double.parseDouble(from[0].trim())), lon1 = Math.toRadians(Double.parseDouble(from[1].trim()));
        double lat2 = Math.toRadians(Double.parseDouble(to[0].trim())), lon2 = Math.toRadians(Double.parseDouble(to[1].trim()));
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lon2 - lon1) / 2), 2);
        // Straight-line distance on a 6371 km sphere, where the public service measures along the
        // route; Paris to a point one degree of latitude north gives about 111.2 km.
        double km = 2 * 6371.0 * Math.asin(Math.sqrt(h));
        Double speed = SPEEDS.get(params.get("mode"));
        if (speed == null) return "{\"status\":\"INVALID_REQUEST\",\"rows\":[]}";
        // The time is distance over a fixed speed with a one-minute floor, with no route or
        // traffic as in the public service: 10 km driving gives 10 / 40 × 60 = 15 minutes, "15
        // mins" and a value of 900 seconds.
        long minutes = Math.max(1, Math.round(km / speed * 60));
        JsonObject distance = new JsonObject();
        distance.addProperty("text", String.format(Locale.ROOT, "%.1f km", km));
        distance.addProperty("value", Math.round(km * 1000));
        JsonObject duration = new JsonObject();
        duration.addProperty("text", minutes >= 60 ? (minutes / 60) + " hour " + (minutes % 60) + " mins" : minutes + " mins");
        duration.addProperty("value", minutes * 60);
        JsonObject element = new JsonObject();
        element.add("distance", distance);
        element.add("duration", duration);
        element.addProperty("status", "OK");
        JsonArray elements = new JsonArray();
        elements.add(element);
        JsonObject row = new JsonObject();
        row.add("elements", elements);
        JsonArray rows = new JsonArray();
        rows.add(row);
        // The answer has no origin_addresses or destination_addresses, which the public service
        // includes next to rows and status.
        JsonObject answer = new JsonObject();
        answer.add("rows", rows);
        answer.addProperty("status", "OK");
        return answer.toString();
    }
}
