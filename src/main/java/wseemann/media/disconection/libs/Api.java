/*
 * Holds the two base URLs and a blocking HTTP helper; the URLs are read once from system
 * properties when the class initializes. async runs the helper on a new thread and posts the
 * answer, or null on failure, to the main looper. form builds URL-encoded bodies, and dispositivo
 * returns the device's Android id.
 */
package wseemann.media.disconection.libs;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** The server's and the song search's addresses, and the HTTP helper that every model uses. */
public class Api {
    public static final String SERVIDOR = System.getProperty("servidor", "http://127.0.0.1:8080/");
    public static final String ITUNES = System.getProperty("itunes", "https://itunes.apple.com/search");

    public interface Respuesta {
        /** texto is the answer, or null when the request failed. */
        void recibir(String texto);
    }

    /**
     * A non-null form turns the call into a POST with a UTF-8 body. The whole answer is read as
     * one string, and an empty body gives "".
     */
    public static String request(String url, String form) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and reading each get 10 s, so a dead server makes the call throw instead of
        // hanging the thread.
        con.setConnectTimeout(10000);
        con.setReadTimeout(10000);
        try {
            if (form != null) {
                con.setDoOutput(true);
                con.getOutputStream().write(form.getBytes("UTF-8"));
            }
            Scanner answer = new Scanner(con.getInputStream(), "UTF-8").useDelimiter("\\A");
            return answer.hasNext() ? answer.next() : "";
        } finally {
            con.disconnect();
        }
    }

    /** request in the background; respuesta, if any, hears on the main looper. */
    public static void async(final String url, final String form, final Respuesta respuesta) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String texto = null;
                try {
                    texto = request(url, form);
                } catch (IOException e) {
                    Log.e("Api", url, e);
                }
                final String answer = texto;
                // A null respuesta makes the call fire-and-forget.
                if (respuesta != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            respuesta.recibir(answer);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Takes key and value pairs: form("a","1","b","x y") gives a=1&b=x%20y. Only values are
     * encoded, and an odd count reads past the end and throws.
     */
    public static String form(String... pares) {
        String form = "";
        for (int i = 0; i < pares.length; i += 2) {
            form += (i == 0 ? "" : "&") + pares[i] + "=" + Uri.encode(pares[i + 1]);
        }
        return form;
    }

    public static String dispositivo(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
