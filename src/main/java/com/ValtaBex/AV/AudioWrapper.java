/*
 * Captures 8 kHz mono 16-bit microphone audio on a background thread, and plays 8 kHz PCM handed
 * in through ProcessAudioData. A Start call clears the stop flag, makes a fresh frame list and
 * starts the AudioCapture thread. That thread opens the recorder, echo canceler and noise
 * suppressor, rebuilds the AudioTrack on the recorder's session, and keeps calling ProcessCapture
 * to queue frames into audioList. In live mode a second thread drains that list to the registered
 * CaptureAudioDataCallback as frames arrive; in the other mode frames pile up until
 * ProcessCaptureEnd replays them. A Stop call sets the volatile flag and joins the capture thread,
 * and a Start is refused while a capture is running.
 */
package com.ValtaBex.AV;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import my.fun.cam.liveview_0.ValtaBexApplication;

public class AudioWrapper implements AudioDataCallback {
    /**
     * Bytes read per capture call and the size passed to callbacks: 1600 bytes of 16-bit mono at
     * 8000 Hz is 800 samples, or 100 ms of sound.
     */
    public static final int FRAME_COUNT = 1600;

    /**
     * 0 queues frames for ProcessCaptureEnd and 1 streams them through the sender thread; set by
     * the Start call and read by ProcessCapture on the capture thread.
     */
    private int isAudioCaptureLive = 0;

    // AudioRecorder
    private AudioRecord mAudioRecorder = null;
    /**
     * Playback sink; made in the constructor, then released and recreated by the capture thread on
     * the recorder's session, so the object changes once capture starts.
     */
    private AudioTrack mAudioTrack = null;
    static final String LOG_TAG = "AudioWrapper";

    private AudioCapture mCapture = null;
    /**
     * Shared stop flag: written by Start and Stop callers, and polled by the capture loop after
     * each frame and by the live sender loop; volatile so those threads see each change.
     */
    private volatile boolean mCaptureStoped = false;

    private CaptureAudioDataCallback mDataCb = null;

    /**
     * Gate checked by ProcessAudioData; while false, incoming audio is dropped and playback is not
     * started.
     */
    private boolean mAudioPlayEnable = false;
    /**
     * Captured frames, each a ByteBuffer wrapping the first FRAME_COUNT bytes of one read; a new
     * list is made on every Start call, dropping any frames left from an earlier run.
     */
    private ArrayList<ByteBuffer> audioList = null;
    /**
     * Guards audioList between the capture thread and the live sender thread; the buffered path
     * adds to the list, and ProcessCaptureEnd reads it, without this lock.
     */
    private Object mutexAudioList = new Object();

    /**
     * Set to null by Stop, so the next Start builds a fresh Thread, since a Thread object can be
     * started only once.
     */
    private Thread mCaptureThread;

    /**
     * Builds the capture runnable and thread without starting them, and marks capture as stopped
     * so that the first Start call is accepted.
     */
    public AudioWrapper() throws Exception {
        AudioManager audioManager = (AudioManager) ValtaBexApplication.mContext.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);

        mCaptureStoped = true;

        mCapture = new AudioCapture();
        mCaptureThread = new Thread(mCapture, "Capture");

        int SAMPLERATE = 8000;

        //Initialize the minimum buffer
        iMinBufSize = AudioTrack.getMinBufferSize(SAMPLERATE,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // A negative error code would give an invalid buffer size, so 320 bytes is used instead;
        // the track then gets 320 * 8 = 2560 bytes.
        if (iMinBufSize == AudioTrack.ERROR_BAD_VALUE || iMinBufSize == AudioTrack.ERROR) {
            iMinBufSize = 320;
        } else {
            ValtaBexApplication.MyLog("d", LOG_TAG, "Buffer Size is " + iMinBufSize);
        }

        // Initial track, not tied to any session; the capture thread replaces it with one that
        // shares the recorder's session.
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                SAMPLERATE,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                iMinBufSize * 8,
                AudioTrack.MODE_STREAM);
        ValtaBexApplication.MyLog("mlog", "myu", "x AcousticEchoCanceler mAudioTrack first " + mAudioTrack + " " + mAudioRecorder);
    }

    public void SetDataCallback(CaptureAudioDataCallback cb) {
        mDataCb = cb;
    }

    public void EnableAudioPlayer(boolean enable) {
        mAudioPlayEnable = enable;
    }

    /**
     * Starts buffered capture: frames collect in audioList with no reader until ProcessCaptureEnd.
     * Returns -1 if a capture is already running, 0 otherwise.
     */
    public int StartAudioCapture() {
        if (!mCaptureStoped)
            return -1;

        isAudioCaptureLive = 0;
        audioList = new ArrayList<ByteBuffer>();
        mCaptureStoped = false;

        ValtaBexApplication.MyLog("i", "", "Draco-------mCaptureThread-----" + mCaptureThread);
        ValtaBexApplication.MyLog("i", "", "Draco------before if----mCapture===" + mCapture);
        // Stop leaves the thread null, so a restart builds a new runnable and thread here.
        if (mCaptureThread == null) {
            mCapture = new AudioCapture();
            mCaptureThread = new Thread(mCapture, "Capture");
            ValtaBexApplication.MyLog("i", "", "Draco----after if---mCapture===" + mCapture);
            ValtaBexApplication.MyLog("i", "", "Draco----after if---mCaptureThread===" + mCaptureThread);
        }

        ValtaBexApplication.MyLog("i", "", "Draco---------mCaptureThread.isAlive-----=" + mCaptureThread.isAlive());
        // The isAlive check avoids calling start twice on one Thread, which throws
        // IllegalThreadStateException.
        if (mCaptureThread.isAlive() == false) {
            ValtaBexApplication.MyLog("d", LOG_TAG, "thread start");
            mCaptureThread.start();
            ValtaBexApplication.MyLog("i", "", "Draco-----thread had start-----");
        }
        return 0;
    }

    /**
     * Same start sequence as StartAudioCapture but in live mode, and it also starts a sender
     * thread that forwards frames to mDataCb as they arrive. Returns -1 if a capture is already
     * running.
     */
    public int StartAudioCaptureLive() {
        if (!mCaptureStoped)
            return -1;

        isAudioCaptureLive = 1;
        audioList = new ArrayList<ByteBuffer>();
        mCaptureStoped = false;

        ValtaBexApplication.MyLog("i", "", "Draco-------mCaptureThread-----" + mCaptureThread);
        ValtaBexApplication.MyLog("i", "", "Draco------before if----mCapture===" + mCapture);
        if (mCaptureThread == null) {
            mCapture = new AudioCapture();
            mCaptureThread = new Thread(mCapture, "Capture");
            ValtaBexApplication.MyLog("i", "", "Draco----after if---mCapture===" + mCapture);
            ValtaBexApplication.MyLog("i", "", "Draco----after if---mCaptureThread===" + mCaptureThread);
        }

        ValtaBexApplication.MyLog("i", "", "Draco---------mCaptureThread.isAlive-----=" + mCaptureThread.isAlive());
        if (mCaptureThread.isAlive() == false) {
            ValtaBexApplication.MyLog("d", LOG_TAG, "thread start");
            mCaptureThread.start();
            ValtaBexApplication.MyLog("i", "", "Draco-----thread had start-----");
        }

        // Hands captured frames to the callback until capture stops
        new Thread(new Runnable() {
            @Override
            public void run() {
                ValtaBexApplication.MyLog("mlog", "myu", "Audio Sending Thread start");
                // The loop never waits; it keeps polling the list until the volatile stop flag is
                // set.
                while (mCaptureStoped == false) {
                    ArrayList<ByteBuffer> temp = new ArrayList<ByteBuffer>();
                    // Copies and clears the list under the lock, so the capture thread can keep
                    // adding while the callbacks run outside it.
                    synchronized (mutexAudioList) {
                        if (audioList != null && audioList.size() > 0) {
                            for (int i = 0; i < audioList.size(); ++i) {
                                temp.add(audioList.get(i));
                            }
                            audioList.clear();
                        }
                    }
                    if (temp.size() > 0) {
                        for (int i = 0; i < temp.size(); ++i) {
                            if (mDataCb != null) {
                                // array() returns the whole backing array from ProcessCapture, not
                                // just the FRAME_COUNT bytes the buffer wraps.
                                byte[] myByte = temp.get(i).array();
                                // On Samsung, where the recorder uses the plain MIC source, each
                                // 16-bit little-endian sample is boosted before sending.
                                if (Build.MANUFACTURER.toLowerCase().contains("samsung")) {
                                    int length = myByte.length / 2;
                                    short[] pcmBuf = new short[length];
                                    ByteBuffer.wrap(myByte).order(java.nio.ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcmBuf);
                                    if (length > 0) {
                                        for (int j = 0; j < length; j++) {
                                            if (i < length && j < length) {
                                                try {
                                                    // Doubles and clamps to the 16-bit range: 1000
                                                    // becomes 2000, 20000 becomes 40000 and is clipped
                                                    // to 32767, and -20000 is clipped to -32768.
                                                    pcmBuf[j] = (short) Math.max(Math.min((int) (pcmBuf[j] * 2.0f), 32767), -32768);
                                                } catch (Exception e) {

                                                }
                                            }
                                        }
                                    }
                                    // Re-encodes the boosted samples as little-endian bytes; an
                                    // odd trailing input byte is dropped, since length is the byte
                                    // count halved.
                                    byte[] encodedData = new byte[2 * length];
                                    ByteBuffer.wrap(encodedData).order(java.nio.ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(pcmBuf);

                                    ValtaBexApplication.MyLog("mlog", "myu", "samsung myaudio get" + encodedData[0] + " " + encodedData[1] + " " + encodedData[2] + " " + encodedData[3]);
                                    // Both branches pass FRAME_COUNT as the size, so the callback
                                    // is told 1600 bytes from offset 0 whatever the array length.
                                    mDataCb.ProcessAudioData(encodedData, 0, FRAME_COUNT);
                                } else {
                                    ValtaBexApplication.MyLog("mlog", "myu", "myaudio get" + myByte[0] + " " + myByte[1] + " " + myByte[2] + " " + myByte[3]);
                                    mDataCb.ProcessAudioData(myByte, 0, FRAME_COUNT);
                                }
                            }
                        }
                        temp.clear();
                    }
                }
            }
        }).start();
        return 0;
    }

    /**
     * Sets the stop flag and waits for the capture thread to finish its current read and release
     * the recorder, then drops the thread so the next Start makes a new one. Returns -1 if nothing
     * was running.
     */
    public int StopAudioCapture() {
        ValtaBexApplication.MyLog("i", "", "Draco------Neo:StopAudioCapture:" + mCaptureStoped);
        if (mCaptureStoped) {
            mCapture = null;
            mCaptureThread = null;
            return -1;
        }

        mCaptureStoped = true;
        try {
            // Because of the join, the recorder and effects are released before this returns; if
            // the wait is interrupted, the references are still cleared below.
            mCaptureThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mCapture = null;
        mCaptureThread = null;
        return 0;
    }

    /**
     * Same steps as StopAudioCapture; the live sender thread ends by itself once it sees the flag.
     */
    public int StopAudioCaptureLive() {
        ValtaBexApplication.MyLog("i", "", "Draco------Neo:StopAudioCapture:" + mCaptureStoped);
        if (mCaptureStoped) {
            mCapture = null;
            mCaptureThread = null;
            return -1;
        }

        mCaptureStoped = true;
        try {
            mCaptureThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mCapture = null;
        mCaptureThread = null;
        return 0;
    }

    /**
     * Replays the frames queued by buffered capture to ProcessAudioDataStart, then sends
     * ProcessAudioDataEnd and empties the list. It reads audioList without the mutex, so calling
     * it after StopAudioCapture, which joins the capture thread, keeps the list from changing
     * under it.
     */
    public void ProcessCaptureEnd() {
        ValtaBexApplication.MyLog("e", "myu", "ProcessCaptureEnd");
        if (audioList != null) {
            for (int i = 0; i < audioList.size(); ++i) {
                if (mDataCb != null) {
                    byte[] myByte = audioList.get(i).array();
                    ValtaBexApplication.MyLog("e", "myu", "myaudio get" + myByte[0] + " " + myByte[1] + " " + myByte[2] + " " + myByte[3]);
                    try {
                        // A 20 ms pause before each frame spaces delivery; each frame holds 100 ms
                        // of sound.
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mDataCb.ProcessAudioDataStart(myByte, 0, FRAME_COUNT);
                }
            }
            audioList.clear();
            // End is sent even when the list was empty, as long as a callback is set.
            if (mDataCb != null)
                mDataCb.ProcessAudioDataEnd();
        }
    }

    /**
     * Runs on the capture thread: reads one frame, passes it through MyAEC2, and queues it for the
     * current mode.
     */
    private void ProcessCapture() {
        // The array holds twice FRAME_COUNT bytes, but the read below asks for only FRAME_COUNT
        // bytes.
        byte[] bAudioData = new byte[2 * FRAME_COUNT];
        int nRet = mAudioRecorder.read(bAudioData, 0, FRAME_COUNT);//读取数据
        ValtaBexApplication.MyLog("mlog", "myu", "AudioWrapper ProcessCapture " + nRet);
        try {
            // The echo step runs before the read result is checked; if it throws, the raw read
            // data is kept.
            bAudioData = ValtaBexApplication.MyAEC2(bAudioData, FRAME_COUNT);
        } catch (Exception e) {
            ValtaBexApplication.MyLog("mlog", "myu", "Webrtc 2 acem Exception " + Log.getStackTraceString(e));
        }

        if (nRet == AudioRecord.ERROR_INVALID_OPERATION)
        {
            ValtaBexApplication.MyLog("d", LOG_TAG, "ERROR_INVALID_OPERATION");
        }
        // Any negative read result drops the frame; ERROR_INVALID_OPERATION is negative too, so it
        // is logged above and then dropped here.
        if (nRet < 0)
        {
            ValtaBexApplication.MyLog("d", LOG_TAG, "ERROR_ReadAudio");
            return;
        }

        // Buffered mode adds without the lock, since the live sender thread is not started in this
        // mode.
        if (isAudioCaptureLive == 0) {
            ByteBuffer buffer = ByteBuffer.wrap(bAudioData, 0, FRAME_COUNT);
            ValtaBexApplication.MyLog("e", "myu", "myaudio put audioList.size() " + audioList.size() + " " + bAudioData[0] + " " + bAudioData[1] +
                    " " + bAudioData[2] + " " + bAudioData[3]);
            audioList.add(buffer);
        } else {
            ByteBuffer buffer = ByteBuffer.wrap(bAudioData, 0, FRAME_COUNT);
            ValtaBexApplication.MyLog("mlog", "myu", "x myaudio put audioList.size() " + audioList.size() + " " + bAudioData[0] + " " + bAudioData[1] +
                    " " + bAudioData[2] + " " + bAudioData[3]);
            synchronized (mutexAudioList) {
                // Caps the live queue: once it holds 10001 frames, about 1000 s of sound, new
                // frames are dropped until the sender drains it.
                if (audioList.size() <= 10000)
                    audioList.add(buffer);
            }
        }
    }

    /**
     * Playback buffer size set in the constructor, reused by the capture thread when it rebuilds
     * the AudioTrack.
     */
    int iMinBufSize = 0;

    /**
     * Capture thread body: sets up the recorder, effects and a session-linked AudioTrack, loops
     * over ProcessCapture until stopped, then releases the recorder and effects.
     */
    class AudioCapture implements Runnable {
        /**
         * Handler on the main looper; runOnUiThread posts work through it to the UI thread.
         */
        private final Handler handler = new Handler(ValtaBexApplication.mContext.getMainLooper());

        private void runOnUiThread(Runnable runnable) {
            handler.post(runnable);
        }

        @Override
        public void run() {

            //设置线程优先级
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
            ValtaBexApplication.MyLog("i", "", "Draco-----execute---AudioCapture  run---");

            // for mic sr = 8000 and bit = 16, bytes = 16,000 per second
            int SAMPLERATE = 8000;
            int iRecMinBufSize = AudioRecord.getMinBufferSize(SAMPLERATE,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);

            // The error codes are only logged; the value is still used below to size the recorder
            // buffer at ten times the minimum.
            if (iRecMinBufSize == AudioTrack.ERROR_BAD_VALUE || iRecMinBufSize == AudioTrack.ERROR) {
                ValtaBexApplication.MyLog("d", LOG_TAG, "ERROR_BAD_VALUE");
            } else {
                ValtaBexApplication.MyLog("d", LOG_TAG, "Buffer Size is " + iRecMinBufSize);
            }

            // Samsung devices record from the plain microphone
            if (Build.MANUFACTURER.toLowerCase().contains("samsung")) {
                mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
                        SAMPLERATE,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        iRecMinBufSize * 10);
            }
            else {
                mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                        SAMPLERATE,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        iRecMinBufSize * 10);
            }
            AcousticEchoCanceler ac = null;
            NoiseSuppressor ns = null;
            // Effects attach to the recorder's session id; create can return null, so each effect
            // is enabled only if it exists, and both are released after the loop.
            if (AcousticEchoCanceler.isAvailable()) {
                ac = AcousticEchoCanceler.create(mAudioRecorder.getAudioSessionId());
                if (ac != null) {
                    ac.setEnabled(true);
                    ValtaBexApplication.MyLog("mlog", "myu", "x AcousticEchoCanceler mAudioRecorder " + String.valueOf(mAudioRecorder));
                    ValtaBexApplication.MyLog("mlog", "myu", "x AcousticEchoCanceler getEnable " + ac.getEnabled());
                    if (ac.getDescriptor() != null)
                        ValtaBexApplication.MyLog("mlog", "myu", "x AcousticEchoCanceler desc name: " + ac.getDescriptor().name + ", implementor: " + ac.getDescriptor().implementor + ", uuid: " + ac.getDescriptor().uuid);
                }
            }

            if (NoiseSuppressor.isAvailable()) {
                ns = NoiseSuppressor.create(mAudioRecorder.getAudioSessionId());
                if (ns != null) {
                    ns.setEnabled(true);
                }
            }

            // The constructor's track is released before a new one takes its place.
            if (mAudioTrack != null) {
                mAudioTrack.release();
            }
            if (mAudioRecorder != null) {
                // Share the recorder's session so the echo canceler sees playback
                mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                        SAMPLERATE,
                        AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        iMinBufSize * 8,
                        AudioTrack.MODE_STREAM,
                        mAudioRecorder.getAudioSessionId());
                ValtaBexApplication.MyLog("mlog", "myu", "x AcousticEchoCanceler mAudioTrack mAudioRecorder " + String.valueOf(mAudioTrack) + " " + String.valueOf(mAudioRecorder));
            } else {
                mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                        SAMPLERATE,
                        AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        iMinBufSize * 8,
                        AudioTrack.MODE_STREAM);
            }


            // A failed start is ignored; reads then return errors and the loop keeps running until
            // stopped.
            try {
                mAudioRecorder.startRecording();
            } catch (Exception e) {
            }

            // Errors are ignored; only a stop request ends the loop
            while (true) {
                try {
                    ProcessCapture();
                    // The stop flag is checked only after a read, so Stop waits for at most one
                    // more frame read.
                    if (mCaptureStoped) {
                        ValtaBexApplication.MyLog("d", LOG_TAG, "thread over");
                        break;
                    }
                } catch (Exception e) {
                }
            }
            // stop, release and nulling share one try, so an exception from stop skips release.
            if (mAudioRecorder != null) {
                try {
                    mAudioRecorder.stop();
                    mAudioRecorder.release();
                    mAudioRecorder = null;
                } catch (Exception e) {

                }
            }
            if (ac != null) {
                ac.release();
            }
            if (ns != null) {
                ns.release();
            }
        }

    }

    /**
     * Stops playback and ignores errors; if playback is still enabled, ProcessAudioData restarts
     * the track on its next call, because it plays whenever the track is not playing.
     */
    public void DisableAudioPlayer() {
        try {
            mAudioTrack.stop();
        } catch (Exception e) {
        }
    }

    @Override
    public int ProcessAudioData(byte[] pbAudioData, int nIndex, int nSize) {
        ValtaBexApplication.MyLog("i", "", "Draco-----execute-----ProcessAudioData()-------");
        if (mAudioPlayEnable == false || mAudioTrack == null) return 0;

        try {
            if (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
                mAudioTrack.play();
            ValtaBexApplication.MyLog("mlog", "myu", "audiowrapper mAudioData write start " + nSize + "xxx" + Build.VERSION.SDK_INT);
            // Before API 23 the plain write is used; the WRITE_BLOCKING overload exists from API
            // 23.
            if (Build.VERSION.SDK_INT < 23) {
                mAudioTrack.write(pbAudioData, nIndex, nSize);
            } else {
                int have_write_count = 0;

                // Write in chunks of at most 640 bytes
                while (nSize > 640) {
                    int writesiz = mAudioTrack.write(pbAudioData, nIndex + have_write_count, 640, AudioTrack.WRITE_BLOCKING);
                    if (writesiz <= 0)
                        break;
                    have_write_count += writesiz;
                    nSize -= writesiz;
                }
                mAudioTrack.write(pbAudioData, nIndex + have_write_count, nSize, AudioTrack.WRITE_BLOCKING);
            }
            ValtaBexApplication.MyLog("mlog", "myu", "audiowrapper mAudioData write start");
        } catch (Exception e) {

        }
        return 0;
    }

    @Override
    public int ProcessAudioDataStart(byte[] pbAudioData, int nIndex, int nSize) {
        return 0;
    }


    @Override
    public int ProcessAudioDataEnd() {
        return 0;
    }


    // CallBack
    public interface CaptureAudioDataCallback {
        /**
         * Called once per frame in live mode, from the sender thread.
         */
        int ProcessAudioData(byte[] pbAudioData, int nIndex, int nSize);

        /**
         * Called once per queued frame by ProcessCaptureEnd.
         */
        int ProcessAudioDataStart(byte[] pbAudioData, int nIndex, int nSize);

        /**
         * Called once after ProcessCaptureEnd has replayed the queued frames.
         */
        int ProcessAudioDataEnd();
    }

    /**
     * Logs when the garbage collector finalizes the object, then defers to the default finalizer.
     */
    @Override
    protected void finalize() throws Throwable {
        ValtaBexApplication.MyLog("i", "", "Neo: AudioWrapper finalize");
        super.finalize();
    }
}
