/*
 * Sends the client id and this device's id to the server's audio call, without waiting for or
 * reading the answer.
 */
package wseemann.media.disconection.libs;

import android.content.Context;

import wseemann.media.disconection.Models.Cliente;

public class BaseAudioRecord {
    private final Context context;
    private final Cliente cliente;

    public BaseAudioRecord(Context context, Cliente cliente) {
        this.context = context;
        this.cliente = cliente;
    }

    public void inicioAudio() {
        Api.async(Api.SERVIDOR + "audio", Api.form("cliente", String.valueOf(cliente.id), "dispositivo", Api.dispositivo(context)), null);
    }
}
