/*
 * Records audio through the page bridge. Robolectric's AudioRecord is fed by a source that paces
 * its bytes like a real microphone, so the recording gathers audio while the test sleeps. Stop
 * answers asynchronously with the id and the audio as base64, and the raw data stays in the cache
 * folder under the id. Without the microphone permission, start fails with code -1.
 */
package com.priritor.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.util.List;

/** Voice recording from the page: start, stop with {id,audio}; refused without the microphone permission. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    @Test
    public void startThenStopReturnsTheRecordingAsBase64() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The microphone gives its bytes at its real rate (44.1 kHz, 16-bit mono), as on a device.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // 16-bit mono at 44.1 kHz is 88200 bytes a second, so a 4410-byte read sleeps
                    // 50 ms.
                    Thread.sleep(size * 1000L / 88200);
                } catch (InterruptedException e) {
                    // An interrupted read reports no bytes.
                    return 0;
                }
                return size;
            }
        });
        MainActivity main = AppHost.startMain();

        AppHost.Call start = AppHost.exec(main, "service", "audioRecorder", "{\"command\":\"start\",\"id\":\"7\"}");
        assertTrue(start.results().get(0).ok);
        // About 300 ms of audio, roughly 26000 bytes, is produced before stop.
        Thread.sleep(300);

        AppHost.Call stop = AppHost.exec(main, "service", "audioRecorder", "{\"command\":\"stop\",\"id\":\"7\"}");
        // await waits for up to 10 s for one result, because stop is not required to answer before
        // exec returns.
        List<AppHost.Result> got = stop.await(1, 10000);
        assertTrue(got.get(0).ok);
        JSONObject audio = new JSONObject(got.get(0).payload);
        assertEquals(7, audio.getInt("id"));
        assertTrue(Base64.decode(audio.getString("audio"), Base64.NO_WRAP).length > 0);
        // The recording is also kept on disk, named after the id.
        assertTrue(new File(main.getCacheDir(), "audio/7.pcm").isFile());
    }

    @Test
    public void withoutMicrophonePermissionTheCodeIsMinusOne() throws Exception {
        MainActivity main = AppHost.startMain();
        // No permission was granted in this test, so start fails at once, and its payload carries
        // the code.
        AppHost.Result result = AppHost.exec(main, "service", "audioRecorder", "{\"command\":\"start\",\"id\":\"8\"}").results().get(0);
        assertFalse(result.ok);
        assertEquals(-1, new JSONObject(result.payload).getInt("code"));
    }
}
