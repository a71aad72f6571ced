/*
 * Receives a stream's track metadata text and a cover URL.
 */
package wseemann.media.disconection.interfaces;

public interface GetMetadata {
    void setMetadata(String data);

    void setCover(String url);
}
