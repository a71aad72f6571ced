package wseemann.media.disconection.interfaces;

public interface GetMetadata {
    /** data holds the playing track as title="Song - Artist", */
    void setMetadata(String data);

    /** url is the track's cover, or null when none is found. */
    void setCover(String url);
}
