// Stand-in for Cling (org.fourthline.cling, not served): the AVTransport position of what a renderer plays.
// Only what the casting stand-in fills in and the app logs (toString).
package org.fourthline.cling.support.model;

public class PositionInfo {
    private final long track;
    private final String trackDuration;
    private final String trackURI;
    private final String relTime;

    public PositionInfo(long track, String trackDuration, String trackMetaData, String trackURI,
                        String relTime, String absTime, int relCount, int absCount) {
        this.track = track;
        this.trackDuration = trackDuration;
        this.trackURI = trackURI;
        this.relTime = relTime;
    }

    @Override
    public String toString() {
        return "(PositionInfo) Track: " + track + " RelTime: " + relTime + " Duration: " + trackDuration
                + " URI: " + trackURI;
    }
}
