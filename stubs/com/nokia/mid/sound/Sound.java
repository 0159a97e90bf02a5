/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.sound.Sound), which no package registry serves.
 * It makes no noise: it keeps the state that play and stop give a sound on the phone.
 */
package com.nokia.mid.sound;

public class Sound {

	public static final int FORMAT_TONE = 1;
	public static final int SOUND_PLAYING = 0;
	private static final int SOUND_STOPPED = 1;

	private int state = SOUND_STOPPED;

	public Sound(byte[] data, int type) {
	}

	public int getState() {
		return state;
	}

	public void play(int loop) {
		// Stays playing until stop, unlike Nokia's Sound, whose state returns to stopped when the
		// sound ends.
		state = SOUND_PLAYING;
	}

	public void stop() {
		state = SOUND_STOPPED;
	}
}
