import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * One background-music player. A file the host cannot open or play leaves it silent: every media
 * error is swallowed.
 */
public final class Music {
	/** The path given to setSound, e.g. "/music/xxx.mid". */
	String musicURL;
	private Player player;
	private int volume;

	/** The content type follows the extension: .wav, .mp3, anything else is taken as MIDI. */
	void setSound(String path) {
		close();
		musicURL = path;
		byte[] data = Package.getFileBytes(path);
		if (data == null) {
			return;
		}
		String type = "audio/midi";
		String lower = path.toLowerCase();
		if (lower.endsWith(".wav")) {
			type = "audio/x-wav";
		} else if (lower.endsWith(".mp3")) {
			type = "audio/mpeg";
		}
		try {
			player = Manager.createPlayer(new ByteArrayInputStream(data), type);
			if (player != null) {
				player.realize();
			}
		} catch (Exception e) {
			player = null;
		}
	}

	/** -1 loops forever. */
	void setLoopCount(int n) {
		try {
			if (player != null) {
				player.setLoopCount(n);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * v runs from 0 to VKey.maxVolume. 0 stops the music, and raising it from 0 starts it again.
	 */
	void setVolume(int v) {
		int old = volume;
		volume = v;
		try {
			if (player != null) {
				VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
				if (vc != null) {
					vc.setLevel(v * 100 / VKey.maxVolume);
				}
				if (v <= 0) {
					player.stop();
				} else if (old <= 0) {
					player.start();
				}
			}
		} catch (Exception e) {
		}
	}

	/** Starts, or resumes where stopSound left off. Nothing plays at volume 0. */
	void playSound() {
		try {
			if (player != null && volume > 0) {
				player.start();
			}
		} catch (Exception e) {
		}
	}

	/** Pauses; playSound resumes. */
	void stopSound() {
		try {
			if (player != null) {
				player.stop();
			}
		} catch (Exception e) {
		}
	}

	void close() {
		try {
			if (player != null) {
				player.close();
			}
		} catch (Exception e) {
		}
		player = null;
	}
}
