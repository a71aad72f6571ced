/*
 * Receives the email typed for a contest vote, with its option.
 */
package wseemann.media.disconection.interfaces;

import wseemann.media.disconection.Models.EncuestaItem;

public interface GetEmailConcurso {
    void SetEmail(String email, EncuestaItem item);
}
