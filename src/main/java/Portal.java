/*
 * Starts the MIDlet. The constructor creates the save store, the game canvas and the thread that
 * runs it, then seeds the store with default records. The lifecycle methods pause and resume the
 * canvas and its music. destroyApp() and exitGame() pause the canvas, clear its cache, release all
 * sound and stop it before the MIDlet ends.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Portal extends MIDlet {

	static RmsStore state = null;// 存档对象

	private static GameCanvas canvas = null;// 游戏画布

	static Portal instance = null;

	private Thread gameThread = null;// 游戏线程

	public Portal()// 构造函数
	{
		state = new RmsStore();// 生成存档对象
		canvas = new GameCanvas();// 生成游戏画布对象
		gameThread = new Thread(canvas);// 生成游戏线程
		gameThread.start();// 启动游戏线程
		instance = this;

		// 初始化存档数据库，写入关卡、分值等记录的默认值
		if (state.openStore("jscj")) {
			// Keys and defaults pair by position, so both arrays must keep the same length and
			// order; the fifth key, curr_bs, starts at 3 and the rest at 0.
			String[][] kv = { { "curr_gate", "INT" }, { "curr_fz", "INT" },
					{ "daojunum", "INT" }, { "curr_xl", "INT" },
					{ "curr_bs", "INT" },

					{ "playnum", "INT" }, { "startjihuo", "INT" },
					{ "goonjihuo", "INT" } };

			String[] vs = { "0", "0", "0", "0", "3",

			"0", "0", "0" };

			state.initRecord(kv, vs);
		}
	}

	protected void destroyApp(boolean b) {

		// 销毁应用程序
		try {
			if (canvas != null) {
				canvas.pause();
				GameCanvas.clearCache();
				SoundManager.releaseAll();
				canvas.stop();
			}

			notifyDestroyed();
		} catch (Exception e) {
		}
	}

	protected void pauseApp() {

		if (canvas != null) {
			canvas.pause();

			if (GameCanvas.sound != null && GameConfig.musicOn)
				GameCanvas.sound.stopPlayback();
		}
	}

	protected void startApp() {

		if (canvas != null) {
			canvas.resume();

			if (GameCanvas.sound != null && GameConfig.musicOn)
				GameCanvas.sound.startPlayback();
		} else {
			canvas = new GameCanvas();
			canvas.resume();
			gameThread = new Thread(canvas);
			gameThread.start();

			if (GameCanvas.sound != null && GameConfig.musicOn) {
				GameCanvas.sound.selectTrack(GameConfig.musicTrack);
				GameCanvas.sound.startPlayback();
			}
		}

		// 画布已是当前画面时不再设置：MicroEmulator 会在显示之后再隐藏它，游戏就停住了
		if (Display.getDisplay(this).getCurrent() != canvas) {
			Display.getDisplay(this).setCurrent(canvas);
		}
	}

	protected final void exitGame() {

		try {
			if (canvas != null) {
				canvas.pause();
				GameCanvas.clearCache();
				SoundManager.releaseAll();
				canvas.stop();

			}

			destroyApp(true);
			notifyDestroyed();
		} catch (Exception e) {
		}
	}
}
