/*
 * Records 16-bit mono PCM at 44100 Hz from the microphone into a cache file and returns it
 * Base64-encoded through a Cordova callback. doCallAction drives one shared instance: prepare sets
 * recordId and status, start launches recordLoop on a thread that writes reads to the file while
 * status is STATUS_START, and stop changes status to end the loop. release then frees the recorder
 * and passes the file paths to sendAudioResult, which replies from its own thread. status,
 * recordId, pcmFiles and callbackContext are shared across these threads.
 */
package com.priritor.mobile.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.util.Log;

import com.priritor.mobile.MobileApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioRecorder {

    /**
     * Bytes per read and per chunk; at 2 bytes per mono sample, 44100 Hz yields 88200 bytes a
     * second.
     */
    public int bufferSize = 0;

    public AudioRecord audioRecord;

    /**
     * recordLoop, not start, sets STATUS_START; release resets it to STATUS_NO_READY.
     */
    public Status status = Status.STATUS_NO_READY;
    /**
     * 录音文件
     */
    public final List<String> pcmFiles = new ArrayList<>();

    // 录音ID
    public String recordId;
    // 回调句柄
    public CallbackContext callbackContext;

    public static class SingletonHolder {
        public static final AudioRecorder INSTANCE = new AudioRecorder();

        public static AudioRecorder instance() {
            return INSTANCE;
        }
    }

    public AudioRecorder() {}

    public static AudioRecorder getInstance() {
        return SingletonHolder.instance();
    }

    /**
     * Must run before start. bufferSize is also the read size and chunk size used by recordLoop.
     */
    public final void prepare(String recordId) {
        // 44100 Hz, mono input, 16-bit PCM
        bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                44100,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                bufferSize);
        this.recordId = recordId;
        // stop returns early while the status is still STATUS_READY.
        this.status = Status.STATUS_READY;
    }

    public enum Status {
        //未开始
        STATUS_NO_READY,
        //预备
        STATUS_READY,
        //录音
        STATUS_START,
        //暂停
        STATUS_PAUSE,
        //停止
        STATUS_STOP
    }

    public void doCallAction(String action, JSONObject args, CallbackContext callbackContext) {
        if (!Objects.equals(action, "audioRecorder")){
            return ;
        }
        // A "start" without an id reuses the last prepared recordId. If there is none, start
        // throws. Other commands get no reply.
        String id = args.optString("id", "");
        String command = args.optString("command", "");
        if (!command.isEmpty()) {
            switch (command) {
                case "start":
                    if (!id.isEmpty()) {
                        // Needed after any stop too: release resets status to STATUS_NO_READY and
                        // sendAudioResult clears recordId, so start would throw.
                        AudioRecorder.getInstance().prepare(id);
                    }
                    // Must precede start, since recordLoop builds its path from FileUtil.rootPath,
                    // e.g. <cache dir>/audio/12.pcm for id 12.
                    FileUtil.setRootPath(MobileApplication.getContext().getCacheDir()+"/audio");
                    AudioRecorder.getInstance().start(null);
                    // Success is sent as soon as the thread is launched, before any audio is read.
                    callbackContext.success();
                    break;
                case "stop":
                    // keepCallback leaves the callback open so sendAudioResult can later deliver
                    // the audio or the error.
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
                    pluginResult.setKeepCallback(true);
                    callbackContext.sendPluginResult(pluginResult);
                    AudioRecorder.getInstance().stop(callbackContext);
                    break;
            }
        }
    }
    /**
     * Only the first path is encoded and sent. The callback is captured before the thread starts,
     * so a later stop that replaces callbackContext cannot redirect this reply.
     */
    public final void sendAudioResult(List<String> audioPath){
        CallbackContext callback = this.callbackContext;
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject obj = new JSONObject();
                try {
                    String audioResult = "";
                    if (!audioPath.isEmpty()) {
                        audioResult = FileUtil.readFileAndConvertToBase64(audioPath.get(0));
                    }
                    if (!audioResult.isEmpty()) {
                        // recordId must be a decimal int string such as "12"; parseInt's
                        // NumberFormatException is not caught here.
                        obj.put("id", Integer.parseInt(AudioRecorder.this.recordId));
                        obj.put("audio", audioResult);
                        callback.success(obj);
                    } else {
                        // Reached when the list is empty or the file is missing, unreadable or
                        // empty.
                        obj.put("code", -4);
                        obj.put("msg", "录音失败，录音文件为空");
                        callback.error(obj.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AudioRecorder.this.recordId = null;
            }
        }).start();
    }
    /**
     * The names become absolute paths under the current rootPath, e.g. "12" into <root>/12.pcm;
     * the list is copied and cleared before sending so the next recording starts empty, and with
     * no files no reply is sent.
     */
    public final void release() {
        Log.d("AudioRecorder", "===release===");
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        status = Status.STATUS_NO_READY;
        if (!pcmFiles.isEmpty()) {
            List<String> pcm = new ArrayList<>();
            for (String fileName : pcmFiles) {
                pcm.add(FileUtil.getPcmFileAbsolutePath(fileName));
            }
            pcmFiles.clear();
            sendAudioResult(pcm);
        }
    }

    public final void start(RecordStreamListener recordStreamListener) {
        if (status == Status.STATUS_NO_READY || TextUtils.isEmpty(recordId)) {
            throw new IllegalStateException("录音尚未初始化,请检查是否禁止了录音权限~");
        }

        if (status == Status.STATUS_START) {
            throw new IllegalStateException("正在录音");
        }

        Log.d("AudioRecorder", "===startRecord===" + audioRecord.getState());
        audioRecord.startRecording();
        new Thread(new Runnable() {
            @Override
            public void run() {
                recordLoop(recordStreamListener);
            }
        }).start();
    }

    public final void stop(CallbackContext callbackContext) {
        Log.d("AudioRecorder", "===stopRecord===");
        // Stored even on the early return below, which sends no reply.
        this.callbackContext = callbackContext;
        if (status == Status.STATUS_NO_READY || status == Status.STATUS_READY) {
            return;
        }

        // STATUS_STOP ends the while loop in recordLoop, which then closes its stream.
        audioRecord.stop();
        status = Status.STATUS_STOP;
        release();
    }

    public final void recordLoop(RecordStreamListener recordStreamListener) {
        // The local copy keeps release, which nulls the field, from failing a read in progress.
        AudioRecord audioRecord = this.audioRecord;
        byte[] pcmData = new byte[bufferSize];
        FileOutputStream os = null;

        try {
            String currentPcmFileName = this.recordId;
            // Example: recordId "12" with one file already listed gives "121".
            if (status == Status.STATUS_PAUSE) {
                //当此刻状态为暂停时，开始录制下一段音频，此时变更录制文件名称为原文件名称+当前已录制文件数量的组合
                currentPcmFileName = currentPcmFileName + pcmFiles.size();
            }
            File file = new File(FileUtil.getPcmFileAbsolutePath(currentPcmFileName));
            // Listed before the stream opens, so release reports the name even if opening fails.
            pcmFiles.add(currentPcmFileName);
            if (file.exists()) {
                file.delete();
            }

            os = new FileOutputStream(file);
        } catch (IllegalStateException e) {
            Log.e("AudioRecorder", e.getMessage());
            throw new IllegalStateException(e.getMessage());
        } catch (IllegalArgumentException e) {
            // A name containing a path leaves os null; the loop still reads audio but writes
            // nothing.
            Log.e("AudioRecorder", e.getMessage());
        } catch (FileNotFoundException e) {
            Log.e("AudioRecorder", e.getMessage());
        }

        status = Status.STATUS_START;

        while (status == Status.STATUS_START) {
            // Only ERROR_INVALID_OPERATION is filtered; the whole buffer is written and passed on,
            // whatever count read returned.
            if (AudioRecord.ERROR_INVALID_OPERATION != audioRecord.read(pcmData, 0, bufferSize)) {
                if (null != os) {
                    try {
                        os.write(pcmData);
                        if (recordStreamListener != null) {
                            recordStreamListener.recordOfByte(pcmData, 0, pcmData.length);
                        }
                    } catch (IOException e) {
                        Log.e("AudioRecorder", e.getMessage());
                    }
                }
            }
        }

        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
                Log.e("AudioRecorder", e.getMessage());
            }
        }
    }
}
