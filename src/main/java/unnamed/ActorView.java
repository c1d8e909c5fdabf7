package unnamed;

public final class ActorView {
	public static byte currentFrame;

	private static SpriteSheet sprite;
	private static FrameSet anim;
	private static int animWidth;
	private static int startY;
	private static int offsetX;
	private static int offsetY;
	public static int x;
	public static int halfWidth;
	public static int spanWidth;
	public static int rawWidth;
	public static int baseX;
	public static int labelX;
	private static int frameValue;

	public static void release() {
		sprite = null;
		anim = null;
	}

	/**
	 * X is always relative to 0, while y is relative to startY from the last load.
	 */
	public static void setOffset(int dx, int dy) {
		offsetX = 0 - dx;
		offsetY = startY - dy;
	}

	public static void loadFrame(byte frame) {
		load(frame, -1);
	}

	/**
	 * A mode of -1, 0 or 1 selects how the image is fetched. Any other value leaves sprite null,
	 * and an exception then leaves the previous layout fields untouched.
	 */
	public static void load(byte frame, int mode) {
		currentFrame = frame;
		sprite = null;
		try {
			// Displays taller than 220 pixels are letterboxed evenly, top and bottom, to a 220
			// pixel viewport.
			if (GameScreen.screenHeight > 220) {
				int margin = (GameScreen.screenHeight - 220) / 2;
				GameScreen.setViewport(0, margin, 0, margin);
			}
			switch (mode) {
			case -1:
				sprite = ResourceArchive.loadModelVariant(ViewLayout.layouts[frame][1], -1, (byte) 0, false, false);
				frameValue = 0;
				break;
			case 0:
				sprite = ResourceArchive.loadModelVariant(ViewLayout.layouts[frame][1], -1, (byte) 0, true, false);
				frameValue = 0;
				break;
			case 1:
				sprite = ResourceArchive.loadModelVariant(ViewLayout.layouts[frame][1], -1, (byte) 1, true, false);
				frameValue = 1;
				break;
			}
			anim = FrameSet.load(ViewLayout.layouts[frame][0], 0);
			animWidth = anim.getWidth(sprite);
			// Centres the animation horizontally on the origin. Example: a width of 50 gives x =
			// -25 and halfWidth = 25.
			x = -(animWidth) / 2;
			halfWidth = animWidth / 2;
			rawWidth = ViewLayout.layouts[frame][5];
			spanWidth = ViewLayout.layouts[frame][5] - ViewLayout.layouts[frame][4];
			baseX = x + ViewLayout.layouts[frame][6];
			labelX = halfWidth - ViewLayout.layouts[frame][6];
			// Column 3 is a vertical offset from the middle of the display.
			startY = ViewLayout.layouts[frame][3] + GameScreen.screenHeight / 2;
			offsetY = startY;
		} catch (Exception ee) {
		}
	}

	public static int getFrameValue() {
		return frameValue;
	}

	public static void draw() {
		anim.drawFrames(
				0, sprite, GameScreen.viewX + offsetX, GameScreen.viewY + offsetY, 0);
	}

	static {
		int[] defaultOffsets = {-1, -1};
		byte[] defaultModes = {0, 1};
	}
}
