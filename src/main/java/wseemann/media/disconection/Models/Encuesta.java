/*
 * Reads the server's survey JSON into an object and wraps three survey actions: fetch, vote and
 * block. Fetch and vote run through Api.async, parse the answer with leer and report on the main
 * looper through SetEncuesta. A plain survey is reported with false and one carrying results with
 * true. Block stores a survey id in the private "encuesta" preferences, and fetch reads it back to
 * drop that survey.
 */
package wseemann.media.disconection.Models;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

import wseemann.media.disconection.interfaces.SetEncuesta;
import wseemann.media.disconection.libs.Api;

/** The server's survey; id 0 means there is none. */
public class Encuesta implements Serializable {
    public int id;
    public String nombre, tipo;
    public ArrayList<EncuestaItem> items = new ArrayList<EncuestaItem>();

    /**
     * id is required; a missing or non-array items gives an empty option list instead of an error.
     */
    Encuesta(JSONObject json) throws JSONException {
        id = json.getInt("id");
        nombre = json.optString("nombre");
        tipo = json.optString("tipo");
        JSONArray lista = json.optJSONArray("items");
        for (int i = 0; lista != null && i < lista.length(); i++) {
            items.add(new EncuestaItem(lista.getJSONObject(i)));
        }
    }

    /** Asks for this device's survey; one that was blocked here is not handed on. */
    public static void GetEncuesta(final SetEncuesta callback, Context context) {
        // This is read before the request is sent. With nothing blocked it is 0, so an answer with
        // id 0, meaning no survey, is dropped as well.
        final int bloqueada = preferencias(context).getInt("bloqueada", 0);
        Api.async(Api.SERVIDOR + "encuesta?dispositivo=" + Uri.encode(Api.dispositivo(context)), null, new Api.Respuesta() {
            @Override
            public void recibir(String texto) {
                Encuesta encuesta = leer(texto);
                if (encuesta != null && encuesta.id != bloqueada) {
                    callback.setEncuesta(encuesta, false);
                }
            }
        });
    }

    /** Votes for item; the survey with its results comes back as setEncuesta(e, true). */
    public static void Vote(Encuesta encuesta, EncuestaItem item, String email, final SetEncuesta callback, Context context) {
        // A null email is sent empty, e.g. encuesta=7&item=2&email=&dispositivo=..., and a failed
        // or unparsable answer reaches no callback.
        String form = Api.form("encuesta", String.valueOf(encuesta.id), "item", String.valueOf(item.id),
                "email", email == null ? "" : email, "dispositivo", Api.dispositivo(context));
        Api.async(Api.SERVIDOR + "encuesta/votar", form, new Api.Respuesta() {
            @Override
            public void recibir(String texto) {
                Encuesta encuesta = leer(texto);
                if (encuesta != null) {
                    callback.setEncuesta(encuesta, true);
                }
            }
        });
    }

    public static void Block(Encuesta encuesta, Context context) {
        // Only one id is kept, so blocking a second survey unblocks the first.
        preferencias(context).edit().putInt("bloqueada", encuesta.id).apply();
    }

    private static SharedPreferences preferencias(Context context) {
        return context.getSharedPreferences("encuesta", Context.MODE_PRIVATE);
    }

    /**
     * Either caught exception gives null, so callers only test for null; the unparsed text is
     * logged.
     */
    private static Encuesta leer(String texto) {
        try {
            return new Encuesta(new JSONObject(texto));
        } catch (JSONException | NullPointerException e) {
            Log.e("Encuesta", "no survey in " + texto, e);
            return null;
        }
    }
}
