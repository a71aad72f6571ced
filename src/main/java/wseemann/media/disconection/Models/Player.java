/*
 * Looks up a song's cover on the search service and reports the first result's artworkUrl100
 * field.
 */
package wseemann.media.disconection.Models;

import android.net.Uri;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wseemann.media.disconection.interfaces.GetMetadata;
import wseemann.media.disconection.libs.Api;

public class Player {
    public static void getCover(String song, String artist, final GetMetadata callback) {
        // The search term is "artist song", URL-encoded, and only one song result is asked for.
        String url = Api.ITUNES + "?term=" + Uri.encode(artist + " " + song) + "&entity=song&limit=1";
        Api.async(url, null, new Api.Respuesta() {
            @Override
            public void recibir(String texto) {
                String cover = null;
                try {
                    // A failed request gives null, which parses as {}. Every path therefore ends
                    // in setCover, with null when nothing was found.
                    JSONArray results = new JSONObject(texto == null ? "{}" : texto).optJSONArray("results");
                    if (results != null && results.length() > 0) {
                        cover = results.getJSONObject(0).optString("artworkUrl100", null);
                    }
                } catch (JSONException e) {
                    Log.e("Player", texto, e);
                }
                callback.setCover(cover);
            }
        });
    }
}
