/*
 * Fetches one client's messages as a list of strings and hands them to the callback on the calling
 * thread.
 */
package wseemann.media.disconection.Models;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;

import wseemann.media.disconection.interfaces.GetMensajes;
import wseemann.media.disconection.libs.Api;

public class Mensaje {
    /** Blocks: it runs off the main thread. */
    public static void Getmensajes(GetMensajes callback, Cliente cliente) {
        try {
            // An empty or invalid body throws JSONException, which is logged and leaves the
            // callback uncalled; a failed request does the same.
            JSONArray lista = new JSONArray(Api.request(Api.SERVIDOR + "mensajes?cliente=" + cliente.id, null));
            ArrayList<String> mensajes = new ArrayList<String>();
            for (int i = 0; i < lista.length(); i++) {
                mensajes.add(lista.getString(i));
            }
            callback.SetMensajes(mensajes);
        } catch (IOException | JSONException e) {
            Log.e("Mensaje", "mensajes of " + cliente.id, e);
        }
    }
}
