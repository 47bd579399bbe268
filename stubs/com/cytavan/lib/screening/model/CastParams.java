// Stand-in for the cytavan casting SDK (not served): what to cast. Media type 1 = image, 2 = video, 3 = audio.
package com.cytavan.lib.screening.model;

public class CastParams {
    private String encodedUrl;
    private String url;
    private String title;
    private int mediaType;

    public void setEncodedUrl(String encodedUrl) {
        this.encodedUrl = encodedUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public int getMediaType() {
        return mediaType;
    }
}
