// Stand-in for the radio platform's server (and the song-search API), for tests and the start run.
package server;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.*;
import java.util.concurrent.*;
import org.json.*;

public class Servidor implements HttpHandler {
    private final HttpServer http;
    private final JSONObject data, enc;
    private final Map<Integer, Integer> votos = new HashMap<>(), audios = new HashMap<>();
    private final Set<String> votantes = new HashSet<>();
    private String tipo;
    private boolean sinEncuesta;

    public static final String BASE = "http://127.0.0.1:8080/";

    public Servidor() throws Exception {
        data = new JSONObject(new String(leer(Servidor.class.getResourceAsStream("data.json")), "UTF-8"));
        enc = data.getJSONObject("encuesta");
        tipo = enc.getString("tipo");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        http.createContext("/", this);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public void stop() { http.stop(0); }
    public synchronized void setTipo(String tipo) { this.tipo = tipo; }
    public synchronized void sinEncuesta() { sinEncuesta = true; }
    public synchronized int audios(int cliente) { return audios.getOrDefault(cliente, 0); }

    public void handle(HttpExchange ex) throws IOException {
        try {
            String p = ex.getRequestURI().getPath(), r = ex.getRequestMethod() + " " + p;
            Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
            if (r.startsWith("POST")) q.putAll(parse(new String(leer(ex.getRequestBody()), "UTF-8")));
            JSONArray a;
            if (r.equals("GET /clientes")) json(ex, 200, data.getJSONArray("clientes"));
            else if (r.equals("GET /mensajes"))
                json(ex, 200, data.getJSONObject("mensajes").optString(q.get("cliente"), "[]"));
            else if (r.equals("GET /encuesta")) json(ex, 200, encuesta(q.get("dispositivo")));
            else if (r.equals("POST /encuesta/votar")) {
                JSONObject v = votar(q);
                json(ex, v.has("error") ? 400 : 200, v);
            } else if (r.equals("POST /audio")) {
                contar(audios, Integer.parseInt(q.get("cliente")));
                json(ex, 200, "{\"ok\":true}");
            } else if (r.equals("GET /search")) json(ex, 200, search(q));
            else if (r.startsWith("GET /img/")) // any artwork size is the one cover
                send(ex, 200, "image/png", leer(getClass().getResourceAsStream(p.startsWith("/img/art/") ? "img/cover.png" : p.substring(1))));
            else if (r.startsWith("GET /stream/")
                    && (a = data.getJSONObject("titulos").optJSONArray(p.substring(8))) != null) stream(ex, a);
            else json(ex, 404, "{\"error\":\"not found\"}");
        } catch (Exception e) { // bad input, such as an unknown item or image
            json(ex, 400, "{\"error\":\"bad request\"}");
        } finally {
            ex.close();
        }
    }

    // The survey as device d sees it: show_result 1 once d voted.
    private synchronized JSONObject encuesta(String d) throws JSONException {
        if (sinEncuesta) return new JSONObject().put("id", 0);
        JSONObject e = new JSONObject(enc.toString()).put("tipo", tipo);
        int total = 0;
        for (int n : votos.values()) total += n;
        JSONArray its = e.getJSONArray("items");
        for (int i = 0; i < its.length(); i++) {
            JSONObject it = its.getJSONObject(i).put("show_result", votantes.contains(d) ? 1 : 0);
            it.put("porcentaje", total == 0 ? 0 : Math.round(100.0 * votos.getOrDefault(it.getInt("id"), 0) / total));
        }
        return e;
    }

    private synchronized JSONObject votar(Map<String, String> f) throws JSONException {
        JSONArray its = enc.getJSONArray("items");
        int item = Integer.parseInt(f.get("item")), i = 0;
        while (its.getJSONObject(i).getInt("id") != item) i++; // past the end: an unknown item
        String d = f.get("dispositivo");
        if (tipo.equals("concurso") && f.getOrDefault("email", "").trim().isEmpty())
            return new JSONObject().put("error", "email");
        if (votantes.add(d)) contar(votos, item);
        return encuesta(d);
    }

    // iTunes-like search: every word of the term must appear in "artist track".
    private JSONObject search(Map<String, String> q) throws JSONException {
        String term = q.get("term").toLowerCase(Locale.ROOT).trim();
        // Only term and limit are read here, and a missing limit gives 400, whereas the iTunes
        // Search API falls back to 50 and also honours parameters such as media and entity.
        int limit = Integer.parseInt(q.get("limit"));
        JSONArray cs = data.getJSONArray("canciones"), res = new JSONArray();
        for (int i = 0; i < cs.length() && res.length() < limit; i++) {
            JSONObject c = cs.getJSONObject(i);
            boolean ok = true;
            for (String w : term.split("\\s+"))
                ok &= (c.getString("artistName") + " " + c.getString("trackName")).toLowerCase(Locale.ROOT).contains(w);
            if (ok) res.put(c);
        }
        return new JSONObject().put("resultCount", res.length()).put("results", res);
    }

    // ICY stream: per title 1024 audio bytes plus a metadata block, ~1 s apart.
    private void stream(HttpExchange ex, JSONArray titulos) throws IOException, JSONException {
        ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
        ex.getResponseHeaders().set("icy-metaint", "1024");
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        // These audio bytes are all zero, not MPEG frames, though the response type says
        // audio/mpeg.
        byte[] audio = new byte[1024];
        try {
            for (int i = 0; i < titulos.length(); i++) {
                byte[] meta = ("StreamTitle='" + titulos.getString(i) + "';").getBytes("UTF-8");
                int l = (meta.length + 15) / 16;
                out.write(audio);
                out.write(l);
                out.write(Arrays.copyOf(meta, l * 16)); // zero padded
                out.flush();
                Thread.sleep(1000);
            }
            out.write(audio);
            out.write(0);
        } catch (IOException | InterruptedException e) {
            // client gone or server stopping: end quietly
        }
    }

    private static void json(HttpExchange ex, int code, Object body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", body.toString().getBytes("UTF-8"));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    private synchronized void contar(Map<Integer, Integer> m, int k) { m.put(k, m.getOrDefault(k, 0) + 1); }

    static Map<String, String> parse(String s) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (s != null) for (String par : s.split("&")) {
            String[] kv = par.split("=", 2);
            m.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length < 2 ? "" : URLDecoder.decode(kv[1], "UTF-8"));
        }
        return m;
    }

    private static byte[] leer(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        in.close();
        return b.toByteArray();
    }
}
