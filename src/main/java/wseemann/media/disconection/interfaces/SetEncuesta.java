package wseemann.media.disconection.interfaces;

import wseemann.media.disconection.Models.Encuesta;

public interface SetEncuesta {
    /** showResult is true for the answer to a vote. */
    void setEncuesta(Encuesta encuesta, Boolean showResult);
}
