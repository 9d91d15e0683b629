/*
 * Read-only data holder for a work, whose equality and hashing depend on id alone.
 */
package com.obnetia.juer.model;

/** A published work; audioPlayInfo is the song it was sung to (null: a cappella). */
public class Audio {
    private String id;
    private String audioId;
    private String title;
    private String recordUrl;
    private Opera.OperaVideoInfo audioPlayInfo;

    public String getId() {
        return id;
    }

    public String getAudioId() {
        return audioId;
    }

    public String getTitle() {
        return title;
    }

    public String getRecordUrl() {
        return recordUrl;
    }

    public Opera.OperaVideoInfo getAudioPlayInfo() {
        return audioPlayInfo;
    }

    @Override
    public boolean equals(Object o) {
        // Only id is compared; audioId, title and the other fields are ignored, so collection
        // lookups match by id.
        return o instanceof Audio && id != null && id.equals(((Audio) o).id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, matching equals' use of id alone.
        return id == null ? 0 : id.hashCode();
    }
}
