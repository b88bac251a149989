/*
 * Mutable holder for one audio file's title, artist, path, duration, size and optional cover.
 * Every field is filled through a setter, because there is no constructor that sets them, so any
 * unset field stays null or 0.
 */
package com.selviro.elephantnose.data;

/**
 * A local music file.
 */
public class Song {
    private String songName;
    private String singer;
    private String path;
    private int duration;
    /**
     * Size is a long so that values above the int range still fit.
     */
    private long size;
    /**
     * Keeps a direct Bitmap reference, so the cover stays in memory for as long as this Song is
     * reachable.
     */
    private android.graphics.Bitmap coverBitmap;

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public android.graphics.Bitmap getCoverBitmap() {
        return coverBitmap;
    }

    public void setCoverBitmap(android.graphics.Bitmap coverBitmap) {
        this.coverBitmap = coverBitmap;
    }
}
