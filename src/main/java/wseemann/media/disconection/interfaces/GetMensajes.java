/*
 * Receives the message strings fetched for the client on screen.
 */
package wseemann.media.disconection.interfaces;

import java.util.ArrayList;

public interface GetMensajes {
    void SetMensajes(ArrayList<String> mensaje);
}
