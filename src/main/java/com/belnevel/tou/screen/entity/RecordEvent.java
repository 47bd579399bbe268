package com.belnevel.tou.screen.entity;

/**
 * Posted through EventBus by RecordDialog when a recording is finished; AudioTPActivity puts it on
 * top of its list. duration is the display text, like MediaModel's.
 */
public class RecordEvent {
    public String name;
    public String path;
    public String duration;

    public RecordEvent(String name, String path, String duration) {
        this.name = name;
        this.path = path;
        this.duration = duration;
    }
}
