/*
 * Wraps a MIDP Graphics kept in a package-visible field and forwards each drawing call to it,
 * taking Resource objects in place of raw images for the image calls.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Canvas2 {
	
	/**
     * 功能: 包装graphics
    */
    Graphics graphics;
    
	/**
	 * The graphics field is not set here, and every method dereferences it, so the owner must
	 * assign it before the first draw call.
	 */
	Canvas2() {
	}
	
	public final void drawLine(int x1, int y1, int x2, int y2) {
		graphics.drawLine(x1, y1, x2, y2);
	}

	public final void drawRect(int x, int y, int width, int height) {
		graphics.drawRect(x, y, width, height);
	}

	public final void drawRegion(Resource resource, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
		graphics.drawRegion(resource.image, srcX, srcY, width, height, transform, x, y, anchor);
	}

	/**
	 * Fills the full 360 degree arc in the box at x, y with width and height; startAngle and
	 * arcAngle are not used.
	 */
	public final void fillEllipse(int x, int y, int width, int height, int startAngle, int arcAngle) {
		graphics.fillArc(x, y, width, height, 0, 360);
	}

	public final void fillRect(int x, int y, int width, int height) {
		graphics.fillRect(x, y, width, height);
	}

	public final void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
	}

	public final void setClip(int x, int y, int width, int height) {
		graphics.setClip(x, y, width, height);
	}

	public final void setColor(int color) {
		graphics.setColor(color);
	}

	public final void drawImage(Resource resource, int x, int y, int anchor) {
		graphics.drawImage(resource.image, x, y, anchor);
	}
	
	/**
	 * Fills the whole screen, GameScreen.screenWidth by screenHeight from the origin, and leaves
	 * the colour set for later calls.
	 */
	public final void clear(int color) {
		graphics.setColor(color);
		graphics.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
	}
}
