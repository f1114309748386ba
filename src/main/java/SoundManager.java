/*
 * Holds the game's two looping MIDI tracks as a lazily built singleton. The constructor loads
 * /0.mid and /1.mid, realizes a player for each and sets both volumes to 50. selectTrack() picks
 * the index, and startPlayback() and stopPlayback() each hand the work to a new helper thread on
 * every call. releaseAll() closes the players and streams.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager {

	private static InputStream[] streams = null;// 声音文件输入流集合

	private static Player[] players = null;// 声音播放器

	private static VolumeControl[] volumes = null;// 声音音量控制器

	int currentTrack = 0;// 当前音乐曲目

	private int volume = 50;// 默认软件声音音量

	private static SoundManager instance = null;

	private SoundManager() {

		streams = new InputStream[2];

		try {
			// 读入声音文件
			streams[0] = getClass().getResourceAsStream("/0.mid");
			streams[1] = getClass().getResourceAsStream("/1.mid");
		} catch (Exception e) {
			System.out.println("载入声音文件出错，原因" + e.toString());
		}

		players = new Player[2];

		// One try covers both players and both volume controls, so a failure leaves the later
		// entries null and is only printed.
		try {
			players[0] = Manager.createPlayer(streams[0], "audio/midi");// 创建播放器
			players[0].realize();// 并初始化
			players[0].setLoopCount(-1);// 声音设置为连续播放

			players[1] = Manager.createPlayer(streams[1], "audio/midi");// 创建播放器
			players[1].realize();// 并初始化
			players[1].setLoopCount(-1);// 声音设置为连续播放

			volumes = new VolumeControl[2];
			volumes[0] = (VolumeControl) players[0]
					.getControl("VolumeControl");
			volumes[0].setLevel(this.volume);

			volumes[1] = (VolumeControl) players[1]
					.getControl("VolumeControl");
			volumes[1].setLevel(this.volume);
		} catch (Exception e) {
			System.out.println("生成播放器出错，原因" + e.toString());
		}
	}

	public static SoundManager getInstance() {

		if (instance == null) {
			instance = new SoundManager();
		}

		return instance;
	}

	/**
	 * 选择音乐曲目
	 *
	 * @param track
	 *            音乐曲目索引
	 */
	public final void selectTrack(int track) {

		this.currentTrack = track;

		// Out-of-range indices fall back to track 0, so 5 or -1 both select track 0. players must
		// be set, since its length is read here.
		if (this.currentTrack < 0 || this.currentTrack > players.length - 1) {
			this.currentTrack = 0;
		}
	}

	/**
	 * 开始播放音乐
	 *
	 */
	public final void startPlayback() {
		new RestartPlayerThread(this).start();

	}

	/**
	 * 停止播放音乐
	 *
	 */
	public final void stopPlayback() {
		new StopPlayersThread(this).start();
	}

	/**
	 * 释放内存
	 *
	 */
	public static void releaseAll() {

		try {
			// 释放播放器内存
			for (int i = 0; players != null && i < players.length; i++) {
				if (players[i] != null) {
					players[i].close();
				}
			}

			// The arrays are static and are set to null while instance stays set, so getInstance()
			// afterwards returns the same object without loading again, and a repeat call finds
			// nothing to close.
			players = null;

			// 释放声音文件内存
			for (int i = 0; streams != null && i < streams.length; i++) {
				if (streams[i] != null) {
					streams[i].close();
				}
			}

			streams = null;

			// 释放垃圾对象
			System.gc();
		} catch (Exception e) {
			System.out.println("释放出错，原因" + e.toString());
		}
	}

	static Player[] getPlayers() {
		return players;
	}

}
