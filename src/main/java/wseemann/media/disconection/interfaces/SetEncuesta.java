/*
 * Receives a survey; showResult tells whether it carries vote results.
 */
package wseemann.media.disconection.interfaces;

import wseemann.media.disconection.Models.Encuesta;

public interface SetEncuesta {
    void setEncuesta(Encuesta encuesta, Boolean showResult);
}
