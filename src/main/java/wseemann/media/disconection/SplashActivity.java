/*
 * Launch step: fetches the client list and parses each entry into a Cliente. It then either starts
 * the main screen with the list or shows a toast, and it finishes in both cases.
 */
package wseemann.media.disconection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

import wseemann.media.disconection.Models.Cliente;
import wseemann.media.disconection.libs.Api;

/** The launcher: fetches the clients and hands them to MainActivity in the "clientes" extra. */
public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Api.async(Api.SERVIDOR + "clientes", null, new Api.Respuesta() {
            @Override
            public void recibir(String texto) {
                ArrayList<Cliente> clientes = new ArrayList<Cliente>();
                try {
                    // A failed request gives null, which is read as an empty array. If entry 3
                    // fails to parse, entries 1 and 2 are still kept.
                    JSONArray lista = new JSONArray(texto == null ? "[]" : texto);
                    for (int i = 0; i < lista.length(); i++) {
                        clientes.add(new Cliente(lista.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    Log.e("SplashActivity", texto, e);
                }
                if (clientes.isEmpty()) {
                    // A null answer means the request failed; any other answer that yields no
                    // entry means the server lists no radios.
                    Toast.makeText(SplashActivity.this, texto == null ? "No se pudo conectar con el servidor" : "No hay radios", Toast.LENGTH_LONG).show();
                } else {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class).putExtra("clientes", clientes));
                }
                finish();
            }
        });
    }
}
