/*
 * Shows a loading screen with a background, a label and a progress bar, while a ResourceLoader
 * thread loads the paths set by setPendingPaths. Its own four images are loaded in the constructor
 * and looked up by path; the bar is drawn clipped to the current percentage. The caller must call
 * setPendingPaths and setNext before setScreen, because setScreen runs onInit, which starts the
 * loader. The loader updates progress through the static accessors and then hands over to the next
 * screen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen extends BaseScreen {
	private String[] imagePaths;
	private Image[] images;
	private String[] pendingPaths;
	private BaseScreen next;
	private Object tag;
	private int progress;
	/**
	 * Read by the ResourceLoader thread; it is set only in onInit and set back to null when
	 * loading ends.
	 */
	String[] paths;
	public LoadingScreen() {
		
		this.imagePaths = new String[] { "/back.png", "/ld01.png", "/ld02.png","/loading.png"};
		
		this.images = null;
		this.pendingPaths = null;
		
		this.next = null;
		this.tag = null;
		
		this.progress = 0;
		this.paths=null;

		if (this.imagePaths != null) {
			this.images = new Image[this.imagePaths.length];
			for (int i = 0; i < this.imagePaths.length; ++i) {
				try {
					this.images[i] = Image.createImage(this.imagePaths[i]);
				}
				catch (Exception ex) {
					// A failed image leaves a null slot, which findImageIndex skips, so later
					// lookups for that path return null.
					GameCanvas.errorLog.addElement(ex.getMessage()+"#-->"+this.imagePaths[i]);
				}
			}
		}
	}


	protected final void onPaint(final Graphics g) {
		// State 2 is set by the loader before release(), so painting stops before the images are
		// cleared.
		if (this.getState() != 2) {
			BaseScreen.fillBackground(g, 16777215);
			this.drawImage(g, this.getLoadingImage("/back.png"), 0, 0, 20);
			this.drawImage(g, this.getLoadingImage("/loading.png"), GameConfig.loadingPositions[0], GameConfig.loadingPositions[1], 20);
			this.drawImage(g, this.getLoadingImage("/ld01.png"), GameConfig.loadingPositions[2], GameConfig.loadingPositions[3], 20);
			// The progress bar is drawn clipped to the loaded percentage
			final int n = this.getLoadingImage("/ld02.png").getWidth() * this.progress / 100;
			g.setClip(GameConfig.loadingPositions[4], GameConfig.loadingPositions[5], n, this.getLoadingImage("/ld02.png").getHeight());
			this.drawImage(g, this.getLoadingImage("/ld02.png"), GameConfig.loadingPositions[4], GameConfig.loadingPositions[5], 20);

		}
	}
	protected final void onInit() {
		// Copies the pending list at init time, so setPendingPaths must be called before this
		// screen is passed to setScreen.
		this.paths = this.pendingPaths;
		this.progress = 0;
		// An empty or null list starts no loader, so the screen never advances to next.
		if (this.paths != null && this.paths.length > 0) {
			new ResourceLoader(this).start();
		}
	}
	protected final void onUpdate() {
	}
	private final int findImageIndex(final String pname) {
		int id = -1;
		if (this.imagePaths != null && this.images != null && this.imagePaths.length == this.images.length) {
			for (int i = 0; i < this.imagePaths.length; ++i) {
				// Stored paths are lowercased but pname is not, so callers must pass lowercase
				// names.
				if (this.images[i] != null && this.imagePaths[i].toLowerCase().equals(pname)) {
					id = i;
					break;
				}
			}
		}
		return id;
	}
	private Image getLoadingImage(String file) {

		//PROVIDE FOR .PNGS ONLY
		int pic_idx;
		Image rvp = null;
		String temp_jpg=file;


		int rv = temp_jpg.indexOf(".png");
		// A name without ".png" gets it appended, so "/back" and "/back.png" find the same image.
		if (rv<0)
			temp_jpg+=".png";
		pic_idx=findImageIndex(temp_jpg);
		
			if (pic_idx>=0) {
					rvp=this.images[pic_idx];    
			}
			

		if(rvp==null)
			GameCanvas.errorLog.addElement("Pic is null:"+file);
		return rvp;
	}
	
	
	protected final void release() {
		this.imagePaths = null;
		for (int i = 0; this.images != null && i < this.images.length; ++i) {
			this.images[i] = null;
		}
		this.images = null;
	}
	public final void setPendingPaths(final String[] pendingPaths) {
		this.pendingPaths = pendingPaths;
	}
	public final BaseScreen getNext() {
		return this.next;
	}
	public final void setNext(final BaseScreen next) {
		this.next = next;
	}

	public final void setTag(final Object tag) {
		this.tag = tag;
	}

	static int setProgress(final LoadingScreen screen, final int progress) {
		screen.progress = progress;
		return progress;
	}

	static int getProgress(final LoadingScreen screen) {
		return screen.progress;
	}

	static Object getTag(final LoadingScreen screen) {
		return screen.tag;
	}


}
