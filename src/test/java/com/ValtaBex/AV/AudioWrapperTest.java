/*
 * Drives AudioWrapper against Robolectric's shadow microphone and speaker. setUp gives the
 * microphone a source that returns the MIC pattern every 20 ms, and it records each callback's
 * name, size and bytes, plus each buffer written to any AudioTrack. The tests check three things:
 * a recorded capture is delivered only after ProcessCaptureEnd, a live capture is delivered frame
 * by frame, and samples are doubled and clamped on a Samsung build. They also check that received
 * audio is played only while the player is enabled.
 */
package com.ValtaBex.AV;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class AudioWrapperTest {

	// the microphone gives frames of little-endian samples 1000 and -2000 in turn, one per 20 ms
	private static final byte[] MIC = new byte[AudioWrapper.FRAME_COUNT];
	static {
		// The steps of 4 bytes write two samples each; the callback size asserted below (1600) and
		// frames equal to MIC show that FRAME_COUNT is 1600 bytes.
		for (int i = 0; i < MIC.length; i += 4) {
			// Little-endian: 0x03e8 gives 1000, and 0xf830 gives 63536 − 65536 = −2000.
			MIC[i] = (byte) 0xe8; MIC[i + 1] = 0x03;
			MIC[i + 2] = 0x30; MIC[i + 3] = (byte) 0xf8;
		}
	}

	/**
	 * Synchronized lists, because callbacks come from the capture thread while the test thread
	 * reads them.
	 */
	private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	private final List<byte[]> frames = Collections.synchronizedList(new ArrayList<byte[]>());
	private final List<byte[]> played = Collections.synchronizedList(new ArrayList<byte[]>());
	private final List<AudioTrack> tracks = Collections.synchronizedList(new ArrayList<AudioTrack>());
	private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
		tracks.add(track);
		played.add(data);
	};
	private AudioWrapper audio;

	@Before
	public void setUp() throws Exception {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				// Copies the requested span from MIC, which holds as long as the wrapper asks for
				// no more than MIC.length bytes.
				System.arraycopy(MIC, 0, data, offset, size);
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
				}
				return size;
			}
		});
		// The shadow's listener list is static, so tearDown must remove it or later tests would
		// keep recording into this instance.
		ShadowAudioTrack.addAudioDataListener(listener);
		audio = new AudioWrapper();
		audio.SetDataCallback(new AudioWrapper.CaptureAudioDataCallback() {
			public int ProcessAudioData(byte[] pbAudioData, int nIndex, int nSize) {
				calls.add("data " + nSize);
				// Copies the span, so the recorded frame stays as it was even if the array is
				// written again later.
				frames.add(Arrays.copyOfRange(pbAudioData, nIndex, nIndex + nSize));
				return 0;
			}

			public int ProcessAudioDataStart(byte[] pbAudioData, int nIndex, int nSize) {
				calls.add("start " + nSize);
				frames.add(Arrays.copyOfRange(pbAudioData, nIndex, nIndex + nSize));
				return 0;
			}

			public int ProcessAudioDataEnd() {
				calls.add("end");
				return 0;
			}
		});
	}

	@After
	public void tearDown() {
		ShadowAudioTrack.removeAudioDataListener(listener);
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void recordedCaptureIsReplayedAfterStop() throws Exception {
		assertEquals(0, audio.StartAudioCapture());
		// A second start while capturing is refused with -1, and so is a second stop after
		// stopping.
		assertEquals(-1, audio.StartAudioCapture());
		// About ten 20 ms reads happen meanwhile.
		Thread.sleep(200);
		assertEquals(0, audio.StopAudioCapture());
		assertEquals(-1, audio.StopAudioCapture());
		// A recorded capture calls nothing back until ProcessCaptureEnd replays it.
		assertTrue(calls.isEmpty());
		audio.ProcessCaptureEnd();
		assertTrue(calls.size() > 1);
		// The first recorded frame comes through ProcessAudioDataStart with the full 1600 bytes,
		// and the replay closes with ProcessAudioDataEnd.
		assertEquals("start 1600", calls.get(0));
		assertEquals("end", calls.get(calls.size() - 1));
		assertArrayEquals(MIC, frames.get(0));
	}

	@Test
	public void liveCaptureSendsEachFrameWhileRunning() throws Exception {
		assertEquals(0, audio.StartAudioCaptureLive());
		// Waits up to 750 × 20 ms = 15 s for two callbacks, then goes on either way.
		for (int i = 0; i < 750 && calls.size() < 2; i++) {
			Thread.sleep(20);
		}
		assertTrue(calls.size() > 1);
		assertEquals(0, audio.StopAudioCaptureLive());
		// A live capture uses ProcessAudioData from its first frame, not ProcessAudioDataStart.
		assertEquals("data 1600", calls.get(0));
		assertArrayEquals(MIC, frames.get(0));
		// a stopped wrapper starts again on a new capture thread
		assertEquals(0, audio.StartAudioCaptureLive());
		assertEquals(0, audio.StopAudioCaptureLive());
	}

	@Test
	public void liveCaptureDoublesSamsungSamples() throws Exception {
		ShadowBuild.setManufacturer("samsung");
		audio.StartAudioCaptureLive();
		for (int i = 0; i < 750 && frames.isEmpty(); i++) {
			Thread.sleep(20);
		}
		audio.StopAudioCaptureLive();
		// every sample gets the gain: 1000 -> 2000, -2000 -> -4000
		byte[] f = frames.get(0);
		for (int i = 0; i < f.length; i += 4) {
			// Rebuilds each little-endian sample; masking the low byte stops its sign from
			// spreading, so 0xd0, 0x07 gives 2000.
			assertEquals(2000, (short) ((f[i + 1] << 8) | (f[i] & 0xff)));
			assertEquals(-4000, (short) ((f[i + 3] << 8) | (f[i + 2] & 0xff)));
		}
	}

	@Test
	public void liveCaptureClampsDoubledSamsungSamplesAtBothEnds() throws Exception {
		ShadowBuild.setManufacturer("samsung");
		// loud samples -20000 and 20000 in turn
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				ByteBuffer pcm = ByteBuffer.wrap(data, offset, size).order(ByteOrder.LITTLE_ENDIAN);
				// Stops when fewer than 4 bytes remain, so only whole sample pairs are written.
				while (pcm.remaining() > 3) {
					pcm.putShort((short) -20000).putShort((short) 20000);
				}
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
				}
				return size;
			}
		});
		audio.StartAudioCaptureLive();
		for (int i = 0; i < 750 && frames.isEmpty(); i++) {
			Thread.sleep(20);
		}
		audio.StopAudioCaptureLive();
		ShortBuffer f = ByteBuffer.wrap(frames.get(0)).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
		// Doubling gives −40000 and 40000, which are clamped to −32768 and 32767.
		assertEquals(-32768, f.get(0));
		assertEquals(32767, f.get(1));
	}

	@Test
	public void receivedAudioIsPlayedOnlyWhileEnabled() {
		byte[] rx = Arrays.copyOf(MIC, 1000);
		// The player is off, so nothing reaches an AudioTrack.
		audio.ProcessAudioData(rx, 0, rx.length);
		assertTrue(played.isEmpty());

		audio.EnableAudioPlayer(true);
		assertEquals(0, audio.ProcessAudioDataStart(rx, 0, rx.length));
		assertEquals(0, audio.ProcessAudioData(rx, 0, rx.length));
		assertEquals(0, audio.ProcessAudioDataEnd());
		// Two calls of 1000 bytes each lead to exactly two writes that together carry rx once,
		// split at byte 640.
		assertEquals(2, played.size());
		assertArrayEquals(Arrays.copyOf(rx, 640), played.get(0));
		assertArrayEquals(Arrays.copyOfRange(rx, 640, 1000), played.get(1));
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, tracks.get(0).getPlayState());

		audio.DisableAudioPlayer();
		// Disabling stops the same track rather than releasing it, so the next frame can start it
		// again.
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, tracks.get(0).getPlayState());
		// playback starts again with the next frame
		audio.ProcessAudioData(rx, 0, 100);
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, tracks.get(0).getPlayState());
	}
}
