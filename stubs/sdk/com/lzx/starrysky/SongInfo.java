// Stand-in for the StarrySky music player library (served only outside Maven Central): one song.
package com.lzx.starrysky;

import android.graphics.Bitmap;

/**
 * Holds song fields through setters only; unlike the library's class, it offers no getters.
 */
public class SongInfo {
    private String songId;
    private String songUrl;
    private String songName;
    private String artist;
    private long duration;
    private Bitmap coverBitmap;

    public void setSongId(String songId) { this.songId = songId; }
    public void setSongUrl(String songUrl) { this.songUrl = songUrl; }
    public void setSongName(String songName) { this.songName = songName; }
    public void setArtist(String artist) { this.artist = artist; }
    public void setDuration(long duration) { this.duration = duration; }
    public void setCoverBitmap(Bitmap coverBitmap) { this.coverBitmap = coverBitmap; }
}
