/*
 * Checks what HHClientManager reads when it is built: the device id from the JSON file at
 * Config.DEVICE_ID_FILE and the firmware version from a system property. Also checks that
 * setMusicVolSize accepts only volumes within the music stream's range.
 */
package com.alvetec.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import com.alvetec.control.constant.Config;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The device id, firmware version and media volume jobs of HHClientManager.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {
    private HHClientManager manager;

    @After
    public void tearDown() {
        // Each test builds its own manager, so each is released here.
        manager.onDestroy();
    }

    @Test
    public void devIdAndFirmwareComeFromTheDevice() throws Exception {
        File idFile = new File(Config.DEVICE_ID_FILE);
        // Creates the file's directories so the write can't fail on a missing parent.
        idFile.getParentFile().mkdirs();
        Files.writeString(idFile.toPath(), "{\"device_id\":\"S12345\"}");
        // Overrides the system property so the manager reads a known firmware version.
        ShadowSystemProperties.override("ro.product.firmware", "FW-7.1");
        manager = new HHClientManager();
        assertEquals("S12345", manager.getDevId());
        assertEquals("FW-7.1", manager.getFirmwareVersion());

        // After the file turns unparsable, a new manager still reports the earlier id, so bad
        // content doesn't replace it.
        Files.writeString(idFile.toPath(), "not json");
        manager.onDestroy();
        manager = new HHClientManager();
        assertEquals("S12345", manager.getDevId());
    }

    @Test
    public void setMusicVolSizeSetsOnlyVolumesInRange() {
        manager = new HHClientManager();
        Context context = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // max - 1 is in range and is applied to the stream.
        assertTrue(manager.setMusicVolSize(context, String.valueOf(max - 1)));
        assertEquals(max - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Out-of-range and non-numeric values still return true but leave the volume at max - 1;
        // empty and null return false.
        assertTrue(manager.setMusicVolSize(context, String.valueOf(max + 1)));
        assertTrue(manager.setMusicVolSize(context, "loud"));
        assertEquals(max - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertFalse(manager.setMusicVolSize(context, ""));
        assertFalse(manager.setMusicVolSize(context, null));
    }
}
