/*
 * Loads and draws one arena backdrop. load picks a sprite sheet and a frame set from the arena's
 * ViewLayout.layouts row, then derives the bounds, walls and starting height, which other classes
 * read through the public static fields. setOffset shifts the image against a scroll, and draw
 * renders frame 0 at the view origin plus that shift. All state is static, so only one arena is
 * held at a time.
 */
package unnamed;

public final class ActorView {
	public static byte currentArena;

	private static AudioDecoder sprite;
	private static FrameSet anim;
	private static int animWidth;
	private static int startY;
	private static int offsetX;
	private static int offsetY;
	public static int arenaLeft;
	public static int arenaRight;
	public static int arenaTop;
	public static int arenaBottom;
	public static int wallLeft;
	public static int wallRight;
	private static int variant;

	public static void release() {
		sprite = null;
		anim = null;
	}

	public static void setOffset(int dx, int dy) {
		// The image moves opposite to the scroll: a dx of 10 draws it 10 pixels to the left, and
		// dy is measured from startY.
		offsetX = -dx;
		offsetY = startY - dy;
	}

	public static void loadArena(byte arena) {
		load(arena, -1);
	}

	public static void load(byte arena, int mode) {
		currentArena = arena;
		sprite = null;
		try {
			// Screens taller than 220 pixels get equal top and bottom margins; a height of 260
			// gives margins of 20.
			if (GameScreen.screenHeight > 220) {
				int margin = (GameScreen.screenHeight - 220) / 2;
				GameScreen.setViewport(0, margin, 0, margin);
			}
			// Modes -1 and 0 differ only in the fourth flag, and mode 1 also loads variant 1; any
			// other mode leaves sprite null.
			switch (mode) {
			case -1:
				sprite = ResourceArchive.loadSheetVariant(ViewLayout.layouts[arena][1], -1, (byte) 0, false, false);
				variant = 0;
				break;
			case 0:
				sprite = ResourceArchive.loadSheetVariant(ViewLayout.layouts[arena][1], -1, (byte) 0, true, false);
				variant = 0;
				break;
			case 1:
				sprite = ResourceArchive.loadSheetVariant(ViewLayout.layouts[arena][1], -1, (byte) 1, true, false);
				variant = 1;
				break;
			}
			anim = FrameSet.load(ViewLayout.layouts[arena][0], 0);
			animWidth = anim.getWidth(sprite);
			// Centres the animation horizontally on the origin. Example: a width of 50 gives arenaLeft =
			// -25 and arenaRight = 25.
			arenaLeft = -animWidth / 2;
			arenaRight = animWidth / 2;
			arenaBottom = ViewLayout.layouts[arena][5];
			// Entries 5 and 4 are the bottom and the height, so a bottom of 100 and a height of 80
			// give a top of 20.
			arenaTop = ViewLayout.layouts[arena][5] - ViewLayout.layouts[arena][4];
			wallLeft = arenaLeft + ViewLayout.layouts[arena][6];
			wallRight = arenaRight - ViewLayout.layouts[arena][6];
			// The vertical origin is half the screen height plus entry 3.
			startY = ViewLayout.layouts[arena][3] + GameScreen.screenHeight / 2;
			offsetY = startY;
		} catch (Exception ee) {
		}
	}

	public static int getVariant() {
		return variant;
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
