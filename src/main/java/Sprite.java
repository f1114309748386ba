/*
 * Holds an animated image sprite: frame names are resolved through a BaseScreen, drawn at the
 * sprite's x and y, and advanced by per-frame delay counters. animate plays the frames once and
 * reports when they are done, while drawFrame loops them. collidesWith turns rectangle or circle
 * hitboxes into screen coordinates, treating x and y as the image centre, and tests them for
 * overlap.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
	private String[] frames;
	private byte frameIndex;
	/**
	 * When present, a frame with delay d is shown for d+1 draw calls before the index moves on.
	 */
	private byte[] frameDelays;
	private byte[] frameCounters;
	private int x;
	private int y;
	/**
	 * Zero means not yet measured; setFrames resets both sizes so they are read again from the new
	 * first frame.
	 */
	private int cachedWidth;
	private int cachedHeight;
	/**
	 * Either {x, y, width, height} for a rectangle or {x, y, radius} for a circle, offset from the
	 * sprite's top-left corner.
	 */
	private int[] hitbox;
	private boolean active;
	private Object userData;
	public Sprite() {
		this.frames = null;
		this.frameDelays = null;
		this.frameCounters = null;
		this.frameIndex = 0;
		this.hitbox = null;
		this.active = true;
		this.userData = null;
	}
	
	public Sprite(String[] frames) {
		this.frames = null;
		this.frameDelays = null;
		this.frameCounters = null;
		this.frameIndex = 0;
		this.hitbox = null;
		this.active = true;
		this.userData = null;
		this.frames = frames;
	}
	
	public Sprite(String[] frames, byte[] frameDelays) {
		
		this.frames = null;
		this.frameDelays = null;
		this.frameCounters = null;
		this.frameIndex = 0;
		this.hitbox = null;
		this.active = true;
		this.userData = null;
		// Mismatched or null arrays leave frames null, so the caller must then call setFrames
		// before drawing.
		if (frames != null && frameDelays != null && frames.length == frameDelays.length) {
			this.frames = frames;
			this.frameDelays = frameDelays;
			this.frameCounters = new byte[frameDelays.length];
		}
	}
	public final void reset() {
		this.frameIndex = 0;
		if (this.frameCounters != null) {
			for (int i = 0; i < this.frameCounters.length; ++i) {
				this.frameCounters[i] = 0;
			}
		}
	}
	public final void drawAt(BaseScreen screen, Graphics g, int index) {
		g.setClip(0, 0, 240, 320);
		if (index < this.frames.length) {
			Image image = screen.getImage(this.frames[index]);
			
			BaseScreen.drawImageRotated(g, image, this.x, this.y,0, 3);
		}
	}
	
	public final boolean animate(BaseScreen screen, Graphics g) {
		g.setClip(0, 0, 240, 320);
		// Once the last frame has passed, further calls draw nothing and keep returning true.
		if (this.frameIndex < 0 || this.frameIndex >= this.frames.length) {
			return true;
		}
		Image image = screen.getImage(this.frames[this.frameIndex]);
		BaseScreen.drawImageRotated(g, image, this.x, this.y,0, 3);
		boolean b = false;
		if (this.frameCounters != null && this.frameDelays != null) {
			if (this.frameCounters[this.frameIndex] < this.frameDelays[this.frameIndex]) {
				++this.frameCounters[this.frameIndex];
			}
			else {
				this.frameCounters[this.frameIndex] = 0;
				++this.frameIndex;
				if (this.frameIndex >= this.frames.length) {
					// True is returned on the call that moves past the last frame, after that
					// frame has been drawn.
					b = true;
				}
			}
		}
		else {
			++this.frameIndex;
			if (this.frameIndex >= this.frames.length) {
				b = true;
			}
		}
		return b;
	}
	public final void draw(final BaseScreen screen, final Graphics g) {
		this.drawFrame(screen, g, 0);
	}
	
	public final void drawFrame(final BaseScreen screen, final Graphics g, final int rotation) {
		g.setClip(0, 0, 240, 320);
		if (this.frameIndex < this.frames.length) {
			System.out.println("ffames:" + this.frames[this.frameIndex]);
			final Image image = screen.getImage(this.frames[this.frameIndex]);
			BaseScreen.drawImageRotated(g, image, this.x, this.y, rotation, 3);
		}
		if (this.frameCounters != null && this.frameDelays != null && this.frameIndex < this.frames.length) {
			if (this.frameCounters[this.frameIndex] < this.frameDelays[this.frameIndex]) {
				++this.frameCounters[this.frameIndex];
			}
			else {
				this.frameCounters[this.frameIndex] = 0;
				++this.frameIndex;
				// Unlike animate, the index wraps to 0 so the sequence repeats.
				if (this.frameIndex > this.frames.length - 1) {
					this.frameIndex = 0;
				}
			}
		}
		else {
			++this.frameIndex;
			if (this.frameIndex > this.frames.length - 1) {
				this.frameIndex = 0;
			}
		}
	}
	public final boolean collidesWith(final BaseScreen screen, final Sprite collisionSprite) {
		
		// An inactive sprite never collides, so deactivate removes it from hit tests while it may
		// still be drawn.
		if (!this.active || !collisionSprite.active) {
			return false;
		}
		final int[] hb1 = this.worldHitbox(screen);
		final int[] hb2 = collisionSprite.worldHitbox(screen);
		if (hb2 == null || hb1 == null) {
			return false;
		}
		if (hb2.length == 4 && hb1.length == 4) {
			final int ax = hb1[0];
			final int ay = hb1[1];
			final int aw = hb1[2];
			final int ah = hb1[3];
			final int bx = hb2[0];
			final int by = hb2[1];
			final int bw = hb2[2];
			final int bh = hb2[3];
			// Strict comparisons mean rectangles that only share an edge do not collide.
			return ax + aw > bx && ax < bx + bw && ay + ah > by && ay < by + bh;
		}
		if (hb2.length == 3 && hb1.length == 3) {
			final int ax = hb1[0];
			final int ay = hb1[1];
			final int ar = hb1[2];
			final int bx = hb2[0];
			final int by = hb2[1];
			final int br = hb2[2];
			final int distSq = (bx - ax) * (bx - ax) + (by - ay) * (by - ay);
			// Circles collide when the squared centre distance is less than the squared sum of the
			// radii; centres 5 apart with radii 2 and 2 give 25 < 16, which is false, so they do
			// not collide.
			return distSq < (ar + br) * (ar + br);
		}
		if (hb2.length == 4 && hb1.length == 3) {
			return this.circleHitsRect(hb1[0], hb1[1], hb1[2], hb2[0], hb2[1], hb2[2], hb2[3]);
		}
		if (hb2.length == 3 && hb1.length == 4) {
			return this.circleHitsRect(hb2[0], hb2[1], hb2[2], hb1[0], hb1[1], hb1[2], hb1[3]);
		}
		return false;
	}
	
	public final void setHitbox(int[] nhitbox) {
		if (nhitbox != null && (nhitbox.length == 3 || nhitbox.length == 4)) {
			this.hitbox = nhitbox;
		}
	}
	public final Object getUserData() {
		return this.userData;
	}
	public final void setUserData(Object userData) {
		this.userData = userData;
	}
	
	public final int getX() {
		return this.x;
	}
	public final void setX(int nx) {
		this.x = nx;
	}
	public final int getY() {
		return this.y;
	}
	public final void setY(int val) {
		this.y = val;
	}
	public final void setFrames(String[] frames) {
		this.frames = frames;
		this.cachedWidth = 0;
		this.cachedHeight = 0;
	}
	
	public final boolean isActive() {
		return this.active;
	}
	public final void deactivate(boolean preserveUserData) {
		this.active = false;
	}
	private int[] worldHitbox(final BaseScreen screen) {
		if (screen == null || this.frames == null) {
			return null;
		}
		final int[] localhb = this.hitbox;
		if (localhb == null || (localhb.length != 3 && localhb.length != 4)) {
			return null;
		}
		final int[] worldhb = new int[localhb.length];
		System.arraycopy(localhb, 0, worldhb, 0, worldhb.length);
		// x and y are treated as the image centre; with x = 100, width 40 and offset 5, the box
		// starts at 100 - 20 + 5 = 85.
		worldhb[0] = this.x - (getWidth(screen) >> 1) + localhb[0];
		worldhb[1] = this.y - (getHeight(screen) >> 1) + localhb[1];
		return worldhb;
	}
	
	public final int getWidth(final BaseScreen screen) {
		if (this.cachedWidth == 0) {
			// Sizes come from the first frame only, so all frames are assumed to share its size.
			this.cachedWidth = screen.getImage(this.frames[0]).getWidth();
		}
		return this.cachedWidth;
	}
	public final int getHeight(final BaseScreen screen) {
		if (this.cachedHeight == 0) {
			this.cachedHeight = screen.getImage(this.frames[0]).getHeight();
		}
		return this.cachedHeight;
	}
	private boolean circleHitsRect(final int cx, final int cy, final int radius, final int rx, final int ry, final int rw, final int rh) {
		if (radius < 0 || rw < 0 || rh < 0) {
			return false;
		}
		// Compares the circle centre with the rectangle centre using half sizes; for rect
		// (0,0,20,10) and circle (25,5) with radius 6, dx = 15 and dy = 0, which is within 16 and
		// 5, so it hits.
		final int hrw = rw >> 1;
		final int hrh = rh >> 1;
		final int adjRadW = hrw + radius;
		final int adjRadH = hrh + radius;
		final int dx = abs(rx + hrw - cx);
		final int dy = abs(ry + hrh - cy);
		if (dx <= hrw) {
			return dy <= adjRadH;
		}
		if (dx > adjRadW) {
			return false;
		}
		if (dy <= hrh) {
			return true;
		}
		if (dy > adjRadH) {
			return false;
		}
		// Only the corner regions reach here, where the test is the distance from the circle
		// centre to the nearest corner.
		final int cornerX = dx - hrw;
		final int cornerY = dy - hrh;
		return cornerX * cornerX + cornerY * cornerY <= radius * radius;
	}
	
	private static int abs(final int a) {
		if (a < 0) {
			return -a;
		}
		return a;
	}
}
