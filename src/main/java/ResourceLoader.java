/*
 * Loads each of a LoadingScreen's paths on a background thread into GameCanvas.cache, raising the
 * screen's progress after each path. When all paths are done, it marks the loading screen
 * finished, releases its images and makes the screen's next screen current without clearing the
 * cache.
 */
import javax.microedition.lcdui.Image;

final   class ResourceLoader extends Thread {
	private final LoadingScreen owner;
	ResourceLoader(final LoadingScreen owner) {
			this.owner = owner;
	}
	public final void run() {
		
		for (int i = 0; i < this.owner.paths.length; ++i) {
			try {
				
				// PNG files are decoded into Images, sound extensions are stored as open resource
				// streams, and anything else is also stored as a stream.
				if (this.owner.paths[i].indexOf(".png") >= 0) {
					GameCanvas.cache.put("pic_"+this.owner.paths[i], Image.createImage(this.owner.paths[i]));
				}
				else {
					if (this.owner.paths[i].indexOf(".mp3") >= 0||
							this.owner.paths[i].indexOf(".mid") >= 0||
							this.owner.paths[i].indexOf(".midi")>= 0||
							this.owner.paths[i].indexOf(".wav")>= 0||
							this.owner.paths[i].indexOf(".amr")>= 0
					) {
						GameCanvas.cache.put("bell_"+this.owner.paths[i],  getClass().getResourceAsStream(this.owner.paths[i]));
					}
					else {
						GameCanvas.cache.put("other_"+this.owner.paths[i], getClass().getResourceAsStream(this.owner.paths[i]));
					}
				}
			}
			catch (Exception ex) {
				GameCanvas.errorLog.addElement(ex.getMessage()+"#-->"+this.owner.paths[i]);
			}
			// Progress rises even when a path fails; for 3 paths it becomes 33, 66, then 100.
			LoadingScreen.setProgress(this.owner, 100 *(i+ 1) / this.owner.paths.length);
		}
		
		if (LoadingScreen.getProgress(this.owner) == 100) {
			
			// State 2 must be set before release() so the loading screen's onPaint stops using its
			// images.
			this.owner.setState((byte)2);
			this.owner.paths = null;
			this.owner.release();

			// getNext() must have been set on the loading screen, as it is used here without a
			// check.
			this.owner.getNext().setState((byte)2);
			GameCanvas.setScreen(this.owner.getNext(), LoadingScreen.getTag(this.owner), false);
			
		}
	}

}
