/*
 * Turns one entry of the clientes list into a serializable record, so the whole list can travel as
 * one Intent extra.
 */
package wseemann.media.disconection.Models;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/** A client station as the server's clientes call lists it. */
public class Cliente implements Serializable {
    public int id;
    public String nombre_radio, logo, bg, stream, facebook_link, instagram_link, twitter_link, youtube_link;
    public String cover = "";

    /**
     * id, nombre_radio, logo, bg and stream are required, and a missing one throws JSONException;
     * the four social links become an empty string when absent.
     */
    public Cliente(JSONObject json) throws JSONException {
        id = json.getInt("id");
        nombre_radio = json.getString("nombre_radio");
        logo = json.getString("logo");
        bg = json.getString("bg");
        stream = json.getString("stream");
        facebook_link = json.optString("facebook_link");
        instagram_link = json.optString("instagram_link");
        twitter_link = json.optString("twitter_link");
        youtube_link = json.optString("youtube_link");
    }
}
