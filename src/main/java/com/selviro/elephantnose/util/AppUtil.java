/*
 * Static helpers shared across the app: formatting distances, opening a map app at a destination,
 * checking whether a package is installed, scanning device audio into Song objects, converting
 * them to SongInfo for playback, issuing a wrapping command counter and asking whether music is
 * playing. jumpMapApp uses bgpsToGps for two of its targets and getAppPackageName for the source
 * field. getMusicData produces the list that convertSongList takes. The application context is
 * read from ContextUtil, and cmdIndex is the only mutable state, shared by every caller of
 * getCmdIndex.
 */
package com.selviro.elephantnose.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.lzx.starrysky.SongInfo;
import com.lzx.starrysky.utils.MD5;
import com.selviro.elephantnose.R;
import com.selviro.elephantnose.data.Song;
import com.selviro.lib.util.ContextUtil;
import com.selviro.lib.util.MusicUtil;
import com.selviro.lib.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class AppUtil {
    /**
     * Package names that jumpMapApp matches to pick a URI scheme; isAppInstalled can check them
     * before a jump.
     */
    public static final String BAIDUMAP_PACKAGENAME = "com.baidu.BaiduMap";
    public static final String QQMAP_PACKAGENAME = "com.tencent.map";
    public static final String GAODEMAP_PACKAGENAME = "com.autonavi.minimap";

    /**
     * Rounds to whole metres, then shows metres below 1000 and whole kilometres from 1000 up,
     * truncating: 999.4 gives 999 m, while 1500.6 rounds to 1501 and 1501 / 1000 gives 1 km, so
     * 1999 m also shows as 1 km. Zero, negative input and NaN (which rounds to 0) all show as 0 m.
     */
    public static String formatDistance(double distance) {
        long dis = Math.round(distance);
        if (dis <= 0) {
            return "0" + ContextUtil.getAppContext().getString(R.string.distance_m);
        } else if (dis < 1000) {
            return dis + ContextUtil.getAppContext().getString(R.string.distance_m);
        } else {
            return (dis / 1000) + ContextUtil.getAppContext().getString(R.string.distance_km);
        }
    }

    /**
     * Builds a scheme URI for the app named by mapPackage and sends an ACTION_VIEW intent. The
     * input is taken to be in the system the BAIDUMAP_PACKAGENAME branch labels bd09ll, so the
     * other two branches convert it first. For any other package the builder stays empty and an
     * empty URI is sent. A missing handler only produces a toast.
     */
    public static void jumpMapApp(Context context, String mapPackage, double destineLat, double destineLng) {
        StringBuilder stringBuffer = new StringBuilder();
        if (GAODEMAP_PACKAGENAME.equals(mapPackage)) {
            LatLng latLng = bgpsToGps(destineLat, destineLng);
            stringBuffer.append("androidamap://viewReGeo?sourceApplication=").append(getAppPackageName())
                    .append("&lat=").append(latLng.latitude)
                    .append("&lon=").append(latLng.longitude)
                    .append("&dev=0");
        } else if (BAIDUMAP_PACKAGENAME.equals(mapPackage)) {
            // This target gets the raw input coordinates and declares their type through
            // coord_type, so no conversion is done.
            stringBuffer.append("baidumap://map/geocoder?")
                    .append("location=").append(destineLat).append(",").append(destineLng)
                    .append("&coord_type=bd09ll&src=").append(getAppPackageName());
        } else if (QQMAP_PACKAGENAME.equals(mapPackage)) {
            LatLng latLng = bgpsToGps(destineLat, destineLng);
            stringBuffer.append("qqmap://map/routeplan?type=drive&fromcoord=CurrentLocation")
                    .append("&tocoord=").append(latLng.latitude).append(",").append(latLng.longitude)
                    .append("&referer=YOUR_QQMAP_KEY");
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets the intent start from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.parse(stringBuffer.toString());
        intent.setData(uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(ContextUtil.getAppContext(), ContextUtil.getAppContext().getString(R.string.no_map_app));
        }
    }

    /**
     * 百度坐标系 (BD-09) 与 火星坐标系 (GCJ-02)的转换算法
     * <p>
     * 将 BD-09 坐标系转换成GCJ-02的坐标系
     */
    private static LatLng bgpsToGps(double bd_lat, double bd_lng) {
        // Works in polar form: subtracts fixed offsets, takes radius and angle, nudges each by a
        // small sine or cosine term of the other axis, then converts back. x is longitude and y
        // latitude, while LatLng takes latitude first.
        double X_PI = Math.PI * 3000.0 / 180.0;
        double x = bd_lng - 0.0065, y = bd_lat - 0.0060;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        double gg_lng = z * Math.cos(theta);
        double gg_lat = z * Math.sin(theta);
        return new LatLng(gg_lat, gg_lng);
    }

    /**
     * True only when the package exists and is enabled; null or empty names, unknown packages and
     * disabled apps all give false.
     */
    public static boolean isAppInstalled(final String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        PackageManager pm = ContextUtil.getAppContext().getPackageManager();
        try {
            /** 如果存在则获取应用程序信息 */
            ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, 0);
            return appInfo.enabled;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return false;
    }

    public static String getAppPackageName() {
        return ContextUtil.getAppContext().getPackageName();
    }

    /**
     * Queries all external audio rows ordered by IS_MUSIC and keeps only files larger than 800 KiB
     * (819,200 bytes), in query order. A null cursor yields an empty list.
     */
    public static List<Song> getMusicData(Context context) {
        List<Song> tempSongs = new ArrayList<>();
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, null, null, MediaStore.Audio.Media.IS_MUSIC);
        if (c != null) {
            while (c.moveToNext()) {
                Song song = new Song();
                song.setSongName(c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
                song.setSinger(c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));
                song.setPath(c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
                song.setDuration(c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));
                song.setSize(c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)));
                if (song.getSize() > 800 * 1024) {
                    if (song.getSongName().contains("-")) {
                        // Only the first two pieces are used: "Artist-Title" gives singer "Artist"
                        // and name "Title", "A-B-C" gives "A" and "B", and spaces are not trimmed.
                        // "Title-" splits to one piece, so the length check leaves it unchanged.
                        String[] singerAndName = song.getSongName().split("-");
                        if (singerAndName.length > 1) {
                            song.setSinger(singerAndName[0]);
                            song.setSongName(singerAndName[1]);
                        }
                    }
                    song.setCoverBitmap(MusicUtil.getAlbumPicture(context, song.getPath()));
                    tempSongs.add(song);
                }
            }
            c.close();
        }
        return tempSongs;
    }

    /**
     * Maps each Song to one SongInfo, in order. The id is the MD5 hex of the path, so a file gets
     * the same id on every call; a pathless song hashes the current time in milliseconds instead,
     * so two converted in the same millisecond share an id.
     */
    public static List<SongInfo> convertSongList(List<Song> list) {
        List<SongInfo> songInfos = new ArrayList<>();
        for (Song song : list) {
            SongInfo info = new SongInfo();
            String songId;
            if (song.getPath() == null) {
                songId = MD5.hexdigest(String.valueOf(System.currentTimeMillis()));
            } else {
                songId = MD5.hexdigest(song.getPath());
            }
            info.setSongId(songId);
            info.setSongUrl(song.getPath());
            info.setSongName(song.getSongName());
            info.setArtist(song.getSinger());
            info.setDuration(song.getDuration());
            info.setCoverBitmap(song.getCoverBitmap());
            songInfos.add(info);
        }
        return songInfos;
    }

    private static int cmdIndex;

    /**
     * Counts 1, 2, ... 255, then wraps to 0, so the first call returns 1. The byte cast turns
     * 128..255 into -128..-1, e.g. 200 is returned as -56.
     */
    public static byte getCmdIndex() {
        if (cmdIndex == 0xff) {
            cmdIndex = 0;
        } else {
            cmdIndex++;
        }
        return (byte) cmdIndex;
    }

    /**
     * False without an application context; otherwise AudioManager reports whether any music is
     * active on the device.
     */
    public static boolean isPlayMusic() {
        Context context = ContextUtil.getAppContext();
        if (null == context) {
            return false;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isMusicActive();
    }

}
