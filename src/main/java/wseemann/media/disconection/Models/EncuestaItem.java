package wseemann.media.disconection.Models;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/** One option of a survey; id -1 is the option that dismisses it. */
public class EncuestaItem implements Serializable {
    public int id, show_result, porcentaje;
    public String nombre;

    /**
     * show_result and porcentaje are 0 when absent. Only show_result 1 makes the adapter print the
     * percentage.
     */
    EncuestaItem(JSONObject json) throws JSONException {
        id = json.getInt("id");
        nombre = json.getString("nombre");
        show_result = json.optInt("show_result");
        porcentaje = json.optInt("porcentaje");
    }
}
