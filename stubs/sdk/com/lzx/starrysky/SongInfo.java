// Stand-in for the StarrySky music player library (served only outside Maven Central): one song.
package com.lzx.starrysky;

import android.graphics.Bitmap;

public class SongInfo {
    private String songId;
    private String songUrl;
    private String songName;
    private String artist;
    private long duration;
    private Bitmap coverBitmap;

    public String getSongId() { return songId; }
    public void setSongId(String songId) { this.songId = songId; }
    public String getSongUrl() { return songUrl; }
    public void setSongUrl(String songUrl) { this.songUrl = songUrl; }
    public String getSongName() { return songName; }
    public void setSongName(String songName) { this.songName = songName; }
    public String getArtist() { return artist; }
    public void setArtist(String artist) { this.artist = artist; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
    public Bitmap getCoverBitmap() { return coverBitmap; }
    public void setCoverBitmap(Bitmap coverBitmap) { this.coverBitmap = coverBitmap; }
}
