package com.ValtaBex.AV;

// Receives audio frames: ProcessAudioData plays or sends one frame, ProcessAudioDataStart and
// ProcessAudioDataEnd bracket a replay of recorded frames.
public interface AudioDataCallback {
    int ProcessAudioData(byte[] pbAudioData, int nIndex, int nSize);

    int ProcessAudioDataStart(byte[] pbAudioData, int nIndex, int nSize);

    int ProcessAudioDataEnd();
}
