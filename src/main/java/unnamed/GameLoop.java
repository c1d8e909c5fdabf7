/*
 * Runs the level-select board. init loads the tiles and icons, sizes the board from the largest
 * grid coordinates in LevelTable.transitionTable, and selects row 0. Each frame, update works in
 * one of three modes: mode 0 browses the grid through each row's neighbour columns, mode 1
 * shuffles random unlocked levels for a second, and mode 2 flashes the highlight until it sets
 * finished. In mode 0, the stage graphics load after 700 ms on an unlocked level, and draw shows
 * the loaded animation beside the board. Callers poll isDone, isBackRequested and currentLevel.
 */
package unnamed;

public final class GameLoop {
	/**
	 * Milliseconds spent in mode 2.
	 */
	private static int enterTimer;
	private static int mode; //0=seleção de nível, 1=sorteio de nível, 2=entrando na fase
	private static int color; //cor do highlight
	private static boolean finished;
	public static boolean backRequested;
	/**
	 * The level where the shuffle in mode 1 ends; pendingChoice is the level shown at each step of
	 * the shuffle.
	 */
	private static byte lastChoice;
	private static byte pendingChoice;
	private static int timer;
	/**
	 * Passed to Hud.set together with rightKeyLabel on every update; setMode and loadLevel
	 * reset both values.
	 */
	private static byte leftKeyLabel;
	private static byte rightKeyLabel;
	private static int boardWidth;
	private static int boardHeight;
	private static CompactText message;
	private static int messageY;
	private static int previewX;
	private static int previewY;
	private static AudioDecoder currentSprite;
	private static FrameSet frameAnim;
	private static FrameSet previewAnim;
	private static FrameSet enterAnim;
	private static int frameIndex;
	/**
	 * Milliseconds spent on the current selection while waiting to load its stage.
	 */
	private static int elapsed;
	/**
	 * Set only after loadStage succeeds, and cleared by loadLevel, so that each new selection
	 * loads again.
	 */
	private static boolean loaded;
	/**
	 * The third entry is loaded with a second id through ResourceArchive.loadSheetVariant, and the other two
	 * through ResourceArchive.loadSheet.
	 */
	private static final int[] sheetIds = {150995017, 150995014, 150995016};
	private static AudioDecoder[] spriteArray; // array de imagens
	private static final int[] tileIds = {
		150994968, 150994946, 150994947, 150994963
	};
	/**
	 * Row into spriteArray for each entry of tileIds, so every value must stay below
	 * sheetIds.length.
	 */
	private static final int[] tileRows = {0, 1, 1, 2};
	private static FrameSet[] tileAnims; // Array de objetos de animação
	private static FrameSet[] cellAnims; // ícones das fases
	/**
	 * The width of tile 1, used as the side of one board cell.
	 */
	private static int tileSize;
	private static int tileMargin;
	private static int[] cellFrames;
	private static int[] tileWidth;
	private static int[] tileHeight;
	private static int[] tileFrames;
	private static int topMargin;
	private static CompactText titleText;
	private static byte selectedIndex;
	private static int boardLeft;
	private static int boardTop;

	public static void init() {
		topMargin = 1;
		titleText = AppHost.getText(25, null);
		try {
			spriteArray = new AudioDecoder[sheetIds.length]; // Cria array de imagens
			for (int idx = 0; idx < sheetIds.length; idx++) {
				if(idx==2){
					spriteArray[idx] = ResourceArchive.loadSheetVariant(sheetIds[idx],150995011,(byte)0,false,false);
				} else {
					spriteArray[idx] = ResourceArchive.loadSheet(sheetIds[idx]);
				}
			}

			tileAnims = new FrameSet[tileIds.length];
			tileFrames = new int[tileIds.length];
			tileWidth = new int[tileIds.length];
			tileHeight = new int[tileIds.length];

			for (int idx = 0; idx < tileIds.length; idx++) {
				// Cria animação de objeto
				tileAnims[idx] = FrameSet.load(tileIds[idx], 1);
				// Every tile and every level icon draws frame 1.
				tileFrames[idx] = 1;
				tileWidth[idx] =
						tileAnims[idx].getWidth(spriteArray[tileRows[idx]]);
				tileHeight[idx] =
						tileAnims[idx].getHeight(
								spriteArray[tileRows[idx]]);
			}

			cellAnims = new FrameSet[Assets.levelIconIds.length];
			cellFrames = new int[Assets.levelIconIds.length];
			tileSize = tileWidth[1];
			tileMargin = 5;
			for (int idx = 0; idx < Assets.levelIconIds.length; idx++) {
				// Cria animação de objeto
				cellAnims[idx] = FrameSet.load(Assets.levelIconIds[idx], 1);
				cellFrames[idx] = 1;
			}
		} catch (Exception ee) {
		}

		finished = false;
		backRequested = false;
		loaded = false;
		elapsed = 0;
		setMode(0);
		loadLevel((byte) 0);
		int maxWidth = 0;
		int maxHeight = 0;
		int idx;
		// The board spans the furthest column and row plus one cell; with tileSize 20, a maximum
		// column of 3 gives 3*25 + 20 = 95 pixels.
		for (idx = 0; idx < LevelTable.transitionTable.length; idx++) {
			maxWidth = Math.max(maxWidth, scale(LevelTable.transitionTable[idx][2]));
			maxHeight = Math.max(maxHeight, scale(LevelTable.transitionTable[idx][3]));
		}
		boardWidth = maxWidth + tileSize;
		boardHeight = maxHeight + tileSize;
		// The board sits 12 pixels from the right edge and is centred vertically between topMargin
		// and the Hud.
		boardLeft = GameScreen.screenWidth - boardWidth - 12;
		boardTop = topMargin + 
			(GameScreen.screenHeight-Hud.getHeight()-topMargin- boardHeight) / 2;
		GameScreen.drawResource((byte) 4);
		messageY = GameScreen.screenHeight-Hud.getHeight()-MediaRouter.getFontHeight();
		// The animation is centred horizontally in the space left of the board and placed at the
		// board's bottom edge.
		previewX = boardLeft / 2;
		previewY = boardTop + boardHeight;
		ResourceArchive.clearCache();
	}

	// sorteia uma fase liberada diferente da atual
	private static byte pickRandomIndex() {
		byte candidate;
		// Redraws until it finds an unlocked level other than selectedIndex, so at least two
		// unlocked levels are needed for this to return.
		while (!isUnlocked(candidate = (byte) RandomSource.randomInRange(0, LevelTable.transitionTable.length - 1))
				|| selectedIndex == candidate) {
		}
		return candidate;
	}

	private static void setMode(int newMode) {
		mode = newMode;
		// Each mode starts with labels 1 and 4, and modes 1 and 2 then blank both.
		leftKeyLabel = 1;
		rightKeyLabel = 4;
		switch (mode) {
		case 0: //seleção nível
			color = 0xFF0000;
			return;
		case 1: //sorteando nível
			color = 0xFF0000;
			// Both draws differ from the level selected before the shuffle; pendingChoice is shown
			// now, and lastChoice is kept for the end.
			pendingChoice = pickRandomIndex();
			lastChoice = pickRandomIndex();
			loadLevel(pendingChoice);
			leftKeyLabel = 0;
			rightKeyLabel = 0;
			timer = 0;
			return;
		case 2: //Entrando na Fase
			color = 0xFFFFFF;
			enterTimer = 0;
			leftKeyLabel = 0;
			rightKeyLabel = 0;
			break; 
		default:
			break;
		}
	}

	private static void drawTile(int i, int x, int y) {
		tileAnims[i].drawFrames(
				tileFrames[i], spriteArray[tileRows[i]], x, y, 0);
	}

	private static void loadLevel(byte levelIndex) {
		selectedIndex = levelIndex;
		leftKeyLabel = 1;
		rightKeyLabel = 4;
		loaded = false;
		// Resetting loaded and elapsed restarts the 700 ms wait for this selection.
		elapsed = 0;
		if (isUnlocked(selectedIndex)) {
			// Column 0 picks the text through Assets.levelTextIds, while locked levels show an
			// empty message.
			message = AppHost.getText(Assets.levelTextIds[LevelTable.transitionTable[selectedIndex][0]],
						null);
		} else {
			message = new CompactText("");
			// A locked level with state 1 sets leftKeyLabel to 0 for the softkeys.
			if (LevelTable.transitionTable[levelIndex][1] == 1) {
				leftKeyLabel = 0;
			}
		}
	}

	public static void release() {
		tileAnims = null;
		spriteArray = null;
		cellAnims = null;
		currentSprite = null;
		frameAnim = null;
		previewAnim = null;
		enterAnim = null;
	}

	private static int scale(byte value) {
		// Converts a grid coordinate to pixels; coordinate 2 with tileSize 20 and a margin of 5
		// gives 50.
		return value * (tileSize + tileMargin);
	}

	private static void loadStage(int levelIndex) {
		try {
			elapsed = 0;
			currentSprite = ResourceArchive.loadSheet(Assets.spriteIds[levelIndex]);
			// Column 66 supplies the entering animation and column 0 the preview, and loaded is
			// set only if all three loads succeed.
			enterAnim = FrameSet.load(Assets.frameSeqTable[levelIndex][66], 0);
			previewAnim = FrameSet.load(Assets.frameSeqTable[levelIndex][0], 1);
			loaded = true;
		} catch (Exception e) {
		}
		ResourceArchive.clearCache();
	}

	private static void startEnterAnim() {
		frameAnim = enterAnim;
		frameIndex = 1;
	}

	private static boolean isUnlocked(byte cellIndex) {
		boolean result = false;
		// State 0 is always open. State 1 is open only while GameScreen.isFighterUnlocked() is true.
		if (LevelTable.transitionTable[cellIndex][1] == 0
				|| LevelTable.transitionTable[cellIndex][1] == 1 && GameScreen.isFighterUnlocked()) {
			result = true;
		}
		return result;
	}

	public static void update() {
		switch (mode) {
		case 0: //0=seleção nível
			if (InputFlags.leftPressed) {
				// Columns 4 to 7 are the left, right, up and down neighbours; several presses in
				// one frame apply in that order, each from the cell the previous one reached.
				loadLevel(LevelTable.transitionTable[selectedIndex][4]);
			}
			if (InputFlags.rightPressed) {
				loadLevel(LevelTable.transitionTable[selectedIndex][5]);
			}
			if (InputFlags.upPressed) {
				loadLevel(LevelTable.transitionTable[selectedIndex][6]);
			}
			if (InputFlags.downPressed) {
				loadLevel(LevelTable.transitionTable[selectedIndex][7]);
			}
			if (InputFlags.rightSoftPressed) {
				backRequested = true;
			}
			if (InputFlags.leftSoftPressed || InputFlags.firePressed) {
				// States 0 and 1 enter the level if it is unlocked, state 2 starts the shuffle,
				// and a locked level ignores the press.
				switch (LevelTable.transitionTable[selectedIndex][1]) {
				case 0:
				case 1:
					if (isUnlocked(selectedIndex)) {
						Audio.playSound(Assets.levelSoundIds[currentLevel()]);
						setMode(2);
						// Skips loading when the preview already loaded this stage.
						if (!loaded) {
							loadStage(LevelTable.transitionTable[selectedIndex][0]);
						}
						startEnterAnim();
						return;
					}
					break;
				case 2:
					setMode(1);
					return;
				}
			}
			elapsed += GameScreen.frameTime;
			// On a locked level elapsed is reset, so the check repeats every 700 ms without
			// loading anything.
			if (!loaded && elapsed > 700) {
				if (isUnlocked(selectedIndex)) {
					loadStage(LevelTable.transitionTable[selectedIndex][0]);
					frameAnim = previewAnim;
					frameIndex = 1;
				} else {
					elapsed = 0;
				}
			}
			break;
		case 1: //sorteando nível
			timer += GameScreen.frameTime;
			// After 1000 ms the shuffle settles on lastChoice; before that, every frame selects
			// another random level, which also keeps loaded false.
			if (timer > 1000) {
				loadLevel(lastChoice);
				Audio.playSound(Assets.levelSoundIds[currentLevel()]);
				setMode(2);
				if (!loaded) {
					loadStage(LevelTable.transitionTable[selectedIndex][0]);
				}
				startEnterAnim();
				break;
			}
			loadLevel(pendingChoice = pickRandomIndex());
			break;
		case 2: //Entrando na Fase
			enterTimer += GameScreen.frameTime;
			// The highlight alternates between red and white every frame.
			color = color == 0xFF0000 ? 0xFFFFFF : 0xFF0000;
			// Ends once enterTimer is more than 1000 ms ahead of the ticks Audio reports.
			if (enterTimer - Audio.getPlayTicks() > 1000) {
				Audio.stopMusic();
				finished = true;
			}
			break;
		}
		// Only advances once frameAnim has been set by startEnterAnim or by the preview branch.
		if (loaded) {
			frameIndex = frameAnim.advanceCursor(frameIndex, GameScreen.frameTime);
		}
		Hud.set(leftKeyLabel, rightKeyLabel);
	}

	public static void draw() {
		// Tile 3 fills the screen as the background, and tile 0 runs along the top edge.
		for (int x = 0; x < GameScreen.screenWidth; x += tileWidth[3]) {
			for (int y = 0; y < GameScreen.screenHeight; y += tileHeight[3]) {
				drawTile(3, x, y);
			}
		}
		for (int x = 0; x <= GameScreen.screenWidth; x += tileWidth[0]) {
			drawTile(0, x, 0);
		}
		GameScreen.drawResource((byte) 4);
		MediaRouter.drawText(titleText, GameScreen.screenWidth / 2, topMargin, 17);
		GameScreen.currentCanvas.setColor(color);
		// The highlight rectangle lies 2 pixels outside the selected cell on every side.
		GameScreen.currentCanvas.drawRect(
				scale(LevelTable.transitionTable[selectedIndex][2]) + boardLeft - 2,
				scale(LevelTable.transitionTable[selectedIndex][3]) + boardTop - 2,
				tileSize + 4,
				tileSize + 4);

		for (byte idx = 0; idx < LevelTable.transitionTable.length; idx++) {
			byte kind = LevelTable.transitionTable[idx][0];
			// Unlocked cells draw their level icon, chosen by column 0, while locked cells draw
			// tile 1 or tile 2 according to their state.
			byte state = isUnlocked(idx) ? 0 : LevelTable.transitionTable[idx][1];
			int x = scale(LevelTable.transitionTable[idx][2]) + boardLeft;
			int y = scale(LevelTable.transitionTable[idx][3]) + boardTop;
			switch (state) {
			case 0:
				cellAnims[kind].drawFrames(cellFrames[kind], spriteArray[1], x, y, 0);
				break;
			case 1:
				tileAnims[1].drawFrames(
						cellFrames[1], spriteArray[1], x, y, 0);
				break;
			case 2:
				tileAnims[2].drawFrames(
						cellFrames[2], spriteArray[1], x, y, 0);
				break;
			}
		}

		GameScreen.drawResource((byte) 4);
		MediaRouter.drawText(message, GameScreen.screenWidth / 2, messageY, 17);
		if (loaded) {
			frameAnim.drawFrames(
					frameIndex, currentSprite, previewX, previewY, 0);
		}
	}

	public static boolean isDone() {
		return finished;
	}

	public static boolean isBackRequested() {
		return backRequested;
	}

	public static int currentLevel() {
		return LevelTable.transitionTable[selectedIndex][0];
	}
}
