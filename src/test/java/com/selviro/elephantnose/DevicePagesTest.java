/*
 * Opens the device's own pages the way a user reaches them, starting from the device list, and
 * checks what they show after taps, drags and simulated time. setUp grants location and Bluetooth
 * permissions, turns Bluetooth on and sets a GPS position. openFromList clears the saved devices,
 * saves one and opens the first device's page through HostSession, and follow taps a view and
 * starts the activity that tap requested. The audio tests make ShadowMediaPlayer report a
 * 60-second track and read the remaining time after idling the main looper. A small in-test
 * content provider serves one song for the player check.
 */
package com.selviro.elephantnose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.selviro.elephantnose.constant.Product;
import com.selviro.elephantnose.data.DeviceInfo;
import com.selviro.elephantnose.manager.DeviceManager;
import com.selviro.elephantnose.ui.DeviceFindActivity;
import com.selviro.elephantnose.ui.DeviceToothbrushActivity;
import com.selviro.elephantnose.ui.GameplayDiscoveryActivity;
import com.selviro.elephantnose.ui.HearingAidingActivity;
import com.selviro.elephantnose.ui.QhPsActivity;
import com.selviro.elephantnose.ui.dialog.EqDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/** The device's own pages, each opened from the device list: find device, the cleaning sound, the toothbrush, custom EQ, hearing aid. */
@RunWith(RobolectricTestRunner.class)
public class DevicePagesTest {

    /**
     * Runs before each test, so permissions, Bluetooth and location are all in place before any
     * page opens.
     */
    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted on the shadow application, so the pages' permission checks pass without a
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The phone's position is set as a GPS location; the find-device test expects a distance
        // of 0 from it.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.8584);
        here.setLongitude(2.2945);
        shadowOf(locations).simulateLocation(here);
    }

    /**
     * Runs every main-looper task due within the next two seconds of simulated time.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Saves the device, taps it in the device list and opens the page the list starts. */
    private static Activity openFromList(Product product, String mac, boolean linked) {
        // Every saved device is removed first, so the one added here is the first and only entry
        // that openFirstDevice taps.
        for (DeviceInfo saved : DeviceManager.getInstance().getDeviceInfoList()) DeviceManager.getInstance().removeDevice(saved.getMac());
        DeviceInfo info = new DeviceInfo();
        info.setMac(mac);
        info.setProductId(product.getProductId());
        info.setDeviceName(product.getProductName());
        // A device added while linked has its place recorded (as the scan page adds it).
        info.setConnected(linked);
        DeviceManager.getInstance().addDevice(info);
        // Idling lets the list take in the added device before it is opened.
        idle();
        return HostSession.openFirstDevice();
    }

    /**
     * The tap only records an intent on the shadow activity; HostSession.start turns that intent
     * into the next activity.
     */
    private static Activity follow(Activity from, int viewId) {
        HostSession.tap(from, viewId);
        return HostSession.start(shadowOf(from).getNextStartedActivity());
    }

    @Test
    public void findDevicePageRingsAndShowsWhereTheEarbudsWere() {
        Activity page = openFromList(Product.D13_PRO, "00:1A:7D:DA:71:F1", true);
        Activity find = follow(page, R.id.cl_device_find);
        assertTrue(find instanceof DeviceFindActivity);
        // The phone stands where the earbuds were last seen.
        assertEquals("0" + find.getString(R.string.distance_m), ((TextView) find.findViewById(R.id.tv_distance)).getText().toString());

        HostSession.tap(find, R.id.cl_remote_find);
        idle();
        // After tapping remote find, the button's label turns to the pause text, showing that the
        // ring started.
        assertEquals(find.getString(R.string.pause), ((TextView) find.findViewById(R.id.tv_remote_find)).getText().toString());

        // The location opens a map app of the user's choice at the earbuds' place.
        HostSession.tap(find, R.id.cl_location);
        // The latest dialog shown is taken as the map chooser; clicking one map option must start
        // an intent whose data uses that map app's URI scheme.
        android.app.Dialog chooser = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.tv_baidu_map).performClick();
        Intent map = shadowOf(find).getNextStartedActivity();
        assertNotNull(map);
        assertTrue(map.getDataString(), map.getDataString().startsWith("baidumap://"));
    }

    @Test
    public void cleaningSoundPlaysPausesAndResets() {
        // Every media file is reported as 60000 ms long with no preparation delay, so the page's
        // countdown starts at 01:00.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        Activity page = openFromList(Product.D13_PRO, "00:1A:7D:DA:71:F2", false);
        Activity discovery = follow(page, R.id.tv_gameplay_discovery);
        assertTrue(discovery instanceof GameplayDiscoveryActivity);
        Activity sound = follow(discovery, R.id.ll_cleaning);
        assertTrue(sound instanceof QhPsActivity);
        assertEquals(sound.getString(R.string.cleaning), ((TextView) sound.findViewById(R.id.tv_title)).getText().toString());

        HostSession.tap(sound, R.id.btn_start);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // About 15 of its 60 seconds have played (the page updates the time once a second).
        String left = ((TextView) sound.findViewById(R.id.tv_progress)).getText().toString();
        // 60 − 15 gives "00:45"; "00:46" is allowed when the last once-a-second update has not yet
        // run.
        assertTrue(left, left.equals("00:45") || left.equals("00:46"));
        // A second tap on the same button pauses, and its label switches back to the play text.
        HostSession.tap(sound, R.id.btn_start);
        assertEquals(sound.getString(R.string.play), ((TextView) sound.findViewById(R.id.btn_start)).getText().toString());
        // Reset puts the remaining time back to the full 60 s.
        HostSession.tap(sound, R.id.tv_reset);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("01:00", ((TextView) sound.findViewById(R.id.tv_progress)).getText().toString());
    }

    @Test
    public void toothbrushPageSetsCleanTime() {
        Activity page = openFromList(Product.S01, "00:1A:7D:DA:71:F3", false);
        assertTrue(page instanceof DeviceToothbrushActivity);
        assertEquals(page.getString(R.string.connected), ((TextView) page.findViewById(R.id.tv_state)).getText().toString());
        // The toothbrush's battery with its unit, as the earphone pages show theirs.
        assertEquals("80%", ((TextView) page.findViewById(R.id.tv_battery)).getText().toString());
        // The 60 s option starts without a background; tapping it gives it one, while the 30 s
        // option stays without.
        assertNull(page.findViewById(R.id.tv_60_s).getBackground());
        HostSession.tap(page, R.id.tv_60_s);
        idle();
        assertNotNull(page.findViewById(R.id.tv_60_s).getBackground());
        assertNull(page.findViewById(R.id.tv_30_s).getBackground());
        // The chosen clean mode's row is the highlighted one.
        HostSession.tap(page, R.id.ll_sensitive_mode);
        idle();
        // Colours are compared as boxed Integers because rowColour returns null for a row with no
        // background.
        assertEquals(Integer.valueOf(page.getColor(R.color.bg_selected_color)), rowColour(page, R.id.ll_sensitive_mode));
        assertNotEquals(rowColour(page, R.id.ll_sensitive_mode), rowColour(page, R.id.ll_clean_mode));
    }

    /**
     * Returns the default colour of the row background's current state drawable, cast to
     * GradientDrawable, or null when the row has no background.
     */
    private static Integer rowColour(Activity page, int id) {
        android.graphics.drawable.Drawable background = page.findViewById(id).getBackground();
        return background == null ? null
                : ((android.graphics.drawable.GradientDrawable) background.getCurrent()).getColor().getDefaultColor();
    }

    /** The custom EQ dialog of the device page: the first band's slider, as the page opens the dialog. */
    private static SeekBar firstEqBand(AppCompatActivity page) {
        // Each call taps the EQ adjust view, so the dialog opens anew, then returns the first band
        // slider of the EqDialogFragment found among the page's fragments.
        HostSession.tap(page, R.id.tv_eq_adjust);
        for (Fragment shown : page.getSupportFragmentManager().getFragments()) {
            if (shown instanceof EqDialogFragment) return ((EqDialogFragment) shown).getDialog().findViewById(R.id.sb_eq_1);
        }
        // Reached only when no EqDialogFragment is attached after the tap.
        throw new AssertionError("no EQ dialog");
    }

    /** A band raised in the custom EQ dialog reaches the device on OK; the page marks the custom EQ and reopens on it. */
    @Test
    public void customEqReachesTheDevice() {
        AppCompatActivity page = (AppCompatActivity) openFromList(Product.D13_PRO, "00:1A:7D:DA:71:F4", false);
        SeekBar band = firstEqBand(page);
        // 75 is set directly on the slider before OK; the dialog opened again must show the same
        // 75.
        band.setProgress(75);
        band.getRootView().findViewById(R.id.tv_ok).performClick();
        idle();
        assertTrue(page.findViewById(R.id.tv_eq_adjust).isSelected());
        assertEquals(75, firstEqBand(page).getProgress());
    }

    /** Drags a band's slider to this share of its track and lets go, as a finger does. */
    private static void drag(SeekBar band, float share) {
        // The touch x is the left padding plus the share of the track between the paddings: a
        // width of 500 with 20 of padding on each side and a share of 0.2 gives 20 + 0.2 × 460 =
        // 112.
        float x = band.getPaddingLeft() + share * (band.getWidth() - band.getPaddingLeft() - band.getPaddingRight());
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 200 ms apart, at half the slider's height, move the
        // thumb to that point.
        band.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, band.getHeight() / 2f, 0));
        band.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x, band.getHeight() / 2f, 0));
    }

    /**
     * Cancel in the custom EQ dialog leaves the device on the EQ it was on (here "Rock"): at once, and
     * after two bands were dragged (each drag previews on the device); the page, and the page opened
     * again, show Rock and the custom EQ's gains as they were.
     */
    private static void customEqCancelKeepsTheEq(Product product, String mac) {
        AppCompatActivity page = (AppCompatActivity) openFromList(product, mac, false);
        // bt_eq3 is tapped to put the device on the third preset, whose label must be the rock
        // text.
        HostSession.tap(page, R.id.bt_eq3);
        idle();
        assertEquals(page.getString(R.string.rock_roll), ((TextView) page.findViewById(R.id.bt_eq3)).getText().toString());
        SeekBar band = firstEqBand(page);
        // The first two band gains are noted before any change, to compare after two cancels and a
        // reopen.
        int[] gains = {band.getProgress(), ((SeekBar) band.getRootView().findViewById(R.id.sb_eq_2)).getProgress()};
        band.getRootView().findViewById(R.id.tv_cancel).performClick();
        idle();
        assertTrue(page.findViewById(R.id.bt_eq3).isSelected());
        assertFalse(page.findViewById(R.id.tv_eq_adjust).isSelected());

        band = firstEqBand(page);
        // Each drag goes to the far side of the recorded value, to 20% when it is above 50 and to
        // 80% otherwise, so the gain moves away from what was noted.
        drag(band, gains[0] > 50 ? 0.2f : 0.8f);
        drag(band.getRootView().findViewById(R.id.sb_eq_2), gains[1] > 50 ? 0.2f : 0.8f);
        idle();
        // While the dragged gains are previewed, the page marks the custom EQ as selected.
        assertTrue(page.findViewById(R.id.tv_eq_adjust).isSelected());
        band.getRootView().findViewById(R.id.tv_cancel).performClick();
        idle();
        assertTrue(page.findViewById(R.id.bt_eq3).isSelected());
        assertFalse(page.findViewById(R.id.tv_eq_adjust).isSelected());

        // openFirstDevice opens the page again from the list, which must still show the preset
        // selected and the original gains.
        AppCompatActivity again = (AppCompatActivity) HostSession.openFirstDevice();
        assertTrue(again.findViewById(R.id.bt_eq3).isSelected());
        band = firstEqBand(again);
        assertEquals(gains[0], band.getProgress());
        assertEquals(gains[1], ((SeekBar) band.getRootView().findViewById(R.id.sb_eq_2)).getProgress());
    }

    @Test
    public void customEqCancelKeepsTheEqOfJieLiDevice() {
        customEqCancelKeepsTheEq(Product.D79, "00:1A:7D:DA:71:F5");
    }

    @Test
    public void customEqCancelKeepsTheEqOfQualcommDevice() {
        customEqCancelKeepsTheEq(Product.D13_PRO, "00:1A:7D:DA:71:F6");
    }

    @Test
    public void customEqCancelKeepsTheEqOfBluetrumDevice() {
        customEqCancelKeepsTheEq(Product.D91, "00:1A:7D:DA:71:F7");
    }

    /** No product offers hearing aid yet, so its page is opened directly. */
    @Test
    public void hearingAidEqDialogOpensAndCloses() {
        // setup() runs the activity's full create, start and resume cycle without going through
        // the device list.
        AppCompatActivity page = Robolectric.buildActivity(HearingAidingActivity.class).setup().get();
        page.findViewById(R.id.ll_left_eq).performClick();
        idle();
        // The first fragment is taken as the EQ dialog that the click showed; OK must dismiss it,
        // so it is no longer added.
        Fragment dialog = page.getSupportFragmentManager().getFragments().get(0);
        ((androidx.fragment.app.DialogFragment) dialog).getDialog().findViewById(R.id.tv_ok).performClick();
        idle();
        assertFalse(dialog.isAdded());
    }

    @Test
    public void cleaningSoundPlaysOnAfterACall() {
        // The same 60-second track as in the other sound test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        Activity page = openFromList(Product.D13_PRO, "00:1A:7D:DA:71:F8", false);
        Activity sound = follow(follow(page, R.id.tv_gameplay_discovery), R.id.ll_cleaning);
        HostSession.tap(sound, R.id.btn_start);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // A call takes the audio focus for a while: the sound pauses and plays on from there.
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The listener from the page's last focus request receives a transient loss, as a call
        // causes, and the button's label must return to the play text.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(sound.getString(R.string.play), ((TextView) sound.findViewById(R.id.btn_start)).getText().toString());
        HostSession.tap(sound, R.id.btn_start);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        String left = ((TextView) sound.findViewById(R.id.tv_progress)).getText().toString();
        // 15 s before the pause and 15 s after it leave 60 − 30 = 30 s, shown as "00:30"; one
        // second either side is allowed for the timing of the update.
        assertTrue(left, left.equals("00:29") || left.equals("00:30") || left.equals("00:31"));
    }

    /** The phone's music, as the media store lists it: one song whose title ends in a hyphen. */
    public static class MusicStore extends android.content.ContentProvider {
        /**
         * The provider answers every query with the same one-row cursor, whatever the uri,
         * projection or selection; insert, delete and update change nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns are title, artist, file path, duration in milliseconds (180000 is three
            // minutes) and size in bytes.
            android.database.MatrixCursor songs = new android.database.MatrixCursor(new String[]{"title", "artist", "_data", "duration", "_size"});
            songs.addRow(new Object[]{"Morning-", "Anna", "/sdcard/Music/morning.mp3", 180000, 4_000_000L});
            return songs;
        }
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void thePlayerListsASongWhoseTitleEndsInAHyphen() {
        // Registers MusicStore under the authority "media", the one MediaStore uses, so the
        // player's media queries reach it.
        Robolectric.setupContentProvider(MusicStore.class, "media");
        // Both audio read permissions are granted, covering the newer and the older permission
        // model.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // F8 is the same address another test uses; openFromList clears the saved devices first,
        // so the two do not clash.
        Activity page = openFromList(Product.D79, "00:1A:7D:DA:71:F8", true);
        HostSession.tap(page, R.id.tv_player);
        // The title must come through whole, trailing hyphen included.
        assertEquals("Morning-", ((TextView) page.findViewById(R.id.tv_music_name)).getText().toString());
    }
}
