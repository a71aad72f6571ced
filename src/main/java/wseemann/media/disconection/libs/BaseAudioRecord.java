package wseemann.media.disconection.libs;

import android.content.Context;

import wseemann.media.disconection.Models.Cliente;

/** Tells the server that this device started listening to a client. */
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
