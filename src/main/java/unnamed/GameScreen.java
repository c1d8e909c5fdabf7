/*
 * Drives the game loop through static state: a numbered screen state, plus screen geometry,
 * settings and loaded font resources shared with the menu, battle and HUD code. The constructor
 * loads the bitmap font, and initGame must follow it to fill the resource archive tables, fix the
 * screen size and enter state 0. After that, update advances time and runs the current state's
 * logic, render draws the matching screen, and the key callbacks feed InputFlags and the menu.
 * setState changes screenState, releasing the old state's assets before loading the new one's.
 * Pausing and hiding stop music, and hiding can switch to a wait-for-key screen.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Display;

public final class GameScreen {
    /**
     * Milliseconds since the previous update, capped at 125 so a long stall advances timers by at
     * most one capped step; frameDelta keeps the uncapped gap.
     */
    public static int frameTime;            
    private static long lastFrameTime;
    private static int cursor = 0;
    private static int mode = 1;
    private static int vibration = -1;
    private static int round = 0;
    private static int stage = 1;			
    private static boolean supportedDevice;    
    public static int frameDelta;
    /**
     * Current state number, -1 until the first setState; update and render switch on it, and
     * setState assigns it only after the old state's cleanup and the new state's setup have run.
     */
    public static int screenState = -1;
    /**
     * Milliseconds accumulated from frameTime since the last setState, used by states 1 to 3 as
     * timed delays.
     */
    private static int stateTimer;   
    public static Canvas2 currentCanvas;    
    private static int pendingState = 0;
    public static SizedPanel menu;
    /**
     * Set by keyDown when the menu reports action 1 and consumed on the next update in state 9, so
     * the menu work happens on the update path rather than inside key handling.
     */
    private static boolean menuActionPending = false;
    public static boolean blinkPhase;
    public static boolean blinkFlag;
    public static MusicPlayer musicPlayer;
    private static int requestedState;
    private static AudioDecoder imageC;
    private static AudioDecoder imageD;
    private static AudioDecoder imageA;
    private static AudioDecoder imageB;
    private static FrameSet frameSetC;
    private static FrameSet frameSetD;
    private static FrameSet frameSetA;
    private static FrameSet frameSetB;
    private static int frameIndexC;
    private static int frameIndexD;
    private static int frameIndexA;
    private static int frameIndexB;
    static GameCanvas gameCanvas;
    /**
     * Loaded font objects indexed by slot from LevelData.fontSlots, with null meaning not loaded;
     * the static block makes nine slots, so every slot value must be 0 to 8.
     */
    private static Object[] resources;
    // Game Screen properties
    public static int screenWidth;
    public static int screenHeight;
    public static int viewX;
    public static int viewY;
    public static int fullWidth;
    public static int bottomLimit;
    public static int centerX;
    public static int centerY;
    public static int viewWidth;
    public static int viewHeight;
    public static int headerValue;
    private static boolean showFullScreen;
    private static boolean fatalityEnabled = true;
    public static boolean cheatsEnabled = false;
    private static boolean redModeEnabled = true;
    private static boolean greenModeEnabled = true;
    private static boolean fighterUnlocked;
    public static String gameVersion;
    private static boolean soundEnabled = true;
    public static short[] palette;
    private static CompactText titleText = null;
    private static short[] titleData;
    /**
     * Set by hideGame; while true, update only polls input and render only shows the wait text.
     */
    private static boolean waitingForKey;
    private static BitmapFont font;
    
    static
    {
     	resources = new Object[9];
    }

    public GameScreen(GameCanvas canvas)
    {
    	gameCanvas = canvas;
    	initFont();
    }    	
    
    public static void setSoundEnabled(boolean isEnabled)
    {
        soundEnabled = isEnabled;
    }

    public static boolean isSoundEnabled()
    {
        return soundEnabled;
    }

    /**
     * Changing mode stops all sounds and music and closes the cached packed stream before toggling
     * the player, which is disabled in mode 2; setting the current mode again does nothing.
     */
    public static void setMode(int newMode)
    {    	
        if(newMode != mode)
        {
            mode = newMode;
            Audio.stopAll();
            Audio.stopMusic();
            PackedResourceStream.closeCachedStream();
            musicPlayer.setEnabled(newMode != 2);
        }
    }

    public static int getMode()
    {
        return mode;
    }

    public static void setCursor(int newCursor)
    {
    	cursor = newCursor;
    }

    public static int getCursor()
    {
        return cursor;
    }
    
    /**
     * Loads the bitmap font once from /font.dat, uses backslash as its line break and makes it
     * MediaRouter's font; a failure is printed and leaves the unloaded BitmapFont in place, so
     * later calls do not retry.
     */
    private static boolean initFont()
    {
    	if(font == null)
    	{
    		font = new BitmapFont();
    		try
    		{
	    		InputStream inputstream = ".".getClass().getResourceAsStream("/font.dat");
	    		font.load(inputstream);
	    		inputstream.close();
	    		font.setLineBreak('\\');
	    		MediaRouter.setFont(font);
    		} catch(Exception exception) {
    			exception.printStackTrace();
    		}    		
    	}
    	return false;
    }    
    
    /**
     * Negative values are ignored and leave the current vibration setting unchanged.
     */
    public static void setVibration(int newVibration)
    {
        if(newVibration < 0)
        	return;
        vibration = newVibration;
        AppHost.applyVibration(newVibration);
    }

    public static int getVibration()
    {
        return vibration;
    }

    public static void setRound(int newRound)
    {
        round = newRound;
    }

    public static int getRound()
    {
        return round;
    }

    public static void setStage(int newStage)
    {
        stage = newStage;
    }

    public static int getStage()
    {
        return stage;
    }

    /**
     * resourceType is mapped through fontSlots to a slot in resources, so different types may
     * share a slot.
     */
    public static void clearResource(byte resourceType)
    {
        resources[LevelData.fontSlots[resourceType]] = null;
    }
    
    /**
     * Only kind 0 entries in fontSources are loaded; a value of -1 in column 3 selects the plain
     * object instead of a variant.
     */
    public static void loadResource(byte resourceType)
    {
    	// Column 1 of the source row is the metrics resource id and column 2 the object id; a slot
    	// that is already filled is never reloaded.
    	int slot = LevelData.fontSlots[resourceType];
        if(resources[slot] == null)
            switch(LevelData.fontSources[slot][0])
            {
            default:
                break;
            case 0:
                byte metrics[] = PackedResourceStream.loadBytes(LevelData.fontSources[slot][1]);
                if(LevelData.fontSources[slot][3] == -1)
                    resources[slot] = MediaRouter.loadFont(PackedResourceStream.loadObjectById(LevelData.fontSources[slot][2]), metrics);
                else
                    resources[slot] = MediaRouter.loadFont(PackedResourceStream.loadVariant(LevelData.fontSources[slot][2], LevelData.fontSources[slot][3]), metrics);
                break;
            }
    }

    /**
     * Loads the slot on demand and makes it the MediaRouter font when its kind is 0. It then tints
     * the shared bitmap font: types 0, 2 and 6 red, 1 and 3 yellow, 5 green, and all others white.
     */
    public static void drawResource(byte resourceType)
    {
    	int slot = LevelData.fontSlots[resourceType];
        if(resources[slot] == null)
            loadResource(resourceType);
        switch(LevelData.fontSources[slot][0])
        {
        default:
            break;
        case 0:
            MediaRouter.setFont(resources[slot]);
            break;
        }
        switch(resourceType)
        {
        default:
            font.setColor(0xffffff);
            break;
        case 0: // '\0'
        case 2: // '\002'
        case 6: // '\006'
            font.setColor(0xff0000);
            break;
        case 1: // '\001'
        case 3: // '\003'
            font.setColor(0xffff00);
            break;
        case 5: // '\005'
        	font.setColor(0x00ff00);
            break;
        case 4: // '\004'
        case 7: // '\007'
        case 8: // '\b'
        	font.setColor(0xffffff);
        	break;
        }
    }

    public static boolean isFighterUnlocked()
    {
        return fighterUnlocked;
    }

    public static void setFighterUnlocked(boolean unlocked)
    {
        fighterUnlocked = unlocked;
    }

    /**
     * Replaces menu with a full-screen GradientScreen read from /moregames and hands it five font
     * objects, index 2 from type 7 and the rest from type 8; both types are loaded first so their
     * slots are filled.
     */
    public static void showMoreGames()
    {
        menu = new GradientScreen(screenWidth, screenHeight);
        menu.load(PackedResourceStream.readResource("/moregames", null, 0));
        loadResource((byte) 8);
        loadResource((byte) 7);
        Object items[] = new Object[5];
        items[0] = resources[LevelData.fontSlots[8]];
        items[2] = resources[LevelData.fontSlots[7]];
        items[3] = resources[LevelData.fontSlots[8]];
        items[4] = resources[LevelData.fontSlots[8]];
        items[1] = resources[LevelData.fontSlots[8]];
        menu.setItems(items);
    }
    
    /**
     * Fills the ResourceArchive tables first, because every later readResource and loadBytes
     * relies on them. It then reads the header, sets up the music player, fixes the screen at 240
     * by 320, applies vibration and enters state 0.
     */
    public final void initGame()
    {
    	String fileNames[] = ResourceNames.FILE_NAMES;
        int fileFlags[] = ResourceNames.FILE_FLAGS;
        String filePaths[] = ResourceNames.EMPTY_STRINGS;
        ResourceArchive.fileNames = fileNames;
        ResourceArchive.storageModes = fileFlags;
        ResourceArchive.cachedData = new byte[fileNames.length][];
        ResourceArchive.filePaths = filePaths;
        byte header[] = PackedResourceStream.readResource("/hdr", null, 0);
        headerValue = AppHost.parseHeader(header);
        musicPlayer = MusicPlayer.getInstance();
        musicPlayer.setSource(this);
        musicPlayer.setVolume(100);
        supportedDevice = MusicPlayer.isSupported();
        // Without a supported player, menu items 14, 15 and 28 are hidden.
        if(!supportedDevice)
        {
            GameMenu.hiddenItems[15] = true;
            GameMenu.hiddenItems[14] = true;
            GameMenu.hiddenItems[28] = true;
        }
        screenWidth = 240;
        screenHeight = 320;
        // Zero margins give a view of the whole screen: bottomLimit 320, viewHeight 320, centerX
        // 120, centerY 160.
        setViewport(0, 0, 0, 0);
        Statistics.start();
        // A negative result from findVibration encodes a setting as -1 - i, for example -3 gives
        // setting 2, and then disables full-screen start.
        int i = AppHost.findVibration(vibration);
        if(i >= 0)
        {
            setVibration(i);
            showFullScreen = true;
        } else
        {
            setVibration(-1 - i);
            showFullScreen = false;
        }
        setState(0);
        // With the setting fixed at off, redModeEnabled becomes false and greenModeEnabled keeps
        // its default true, so the next branch forces fatalityEnabled false without reading the
        // Fatality property.
        String modeSetting = "off";
        if(modeSetting.equals("off"))
            redModeEnabled = false;
        else
        if(modeSetting.equals("red"))
        {
            redModeEnabled = true;
            greenModeEnabled = true;
        } else
        if(modeSetting.equals("green"))
        {
            redModeEnabled = true;
            greenModeEnabled = false;
        }
        String fatalitySetting;
        if(!redModeEnabled)
            fatalityEnabled = false;
        else
        if((fatalitySetting = GameMidlet.getProperty("Fatality")) != null)
            fatalityEnabled = fatalitySetting.equals("on");
        // Cheats turn on only for the exact property value on; otherwise cheatsEnabled stays
        // false.
        if(GameMidlet.getProperty("Cheats") != null && GameMidlet.getProperty("Cheats").equals("on"))
            cheatsEnabled = true;
        gameVersion = GameMidlet.getProperty("MIDlet-Version");
        
        byte metrics[];
        // The palette is element 2 of the parts loaded for resource type 4's object, paired with
        // metrics resource 11.
        metrics = PackedResourceStream.loadBytes(11);
    	Object fontParts[] = (Object[]) AppHost.loadFont(PackedResourceStream.loadObjectById(LevelData.fontSources[LevelData.fontSlots[4]][2]), metrics);
        palette = (short[])fontParts[2];
    }

    /**
     * viewX is always 0 and the view spans the full width, so only the top and bottom margins
     * shape it; for example, top 20 and bottom 40 on 240 by 320 give viewY 20, bottomLimit 280,
     * viewHeight 260 and centerY 150.
     */
    public static void setViewport(int leftMargin, int topMargin, int rightMargin, int bottomMargin)
    {
        viewX = 0;
        viewY = topMargin;
        fullWidth = screenWidth;
        bottomLimit = screenHeight - bottomMargin;
        viewWidth = fullWidth - viewX;
        viewHeight = bottomLimit - viewY;
        centerX = viewX + viewWidth / 2;
        centerY = viewY + viewHeight / 2;
        System.out.println((new StringBuffer()).append("p_top::").append(topMargin).append("::p_bottom::").append(bottomMargin).append("::s_screenHeight::").append(screenHeight).toString());
    }
    
    public static boolean isSupportedDevice()
    {
        return supportedDevice;
    }

    public static boolean isFatalityEnabled()
    {
        return fatalityEnabled;
    }

    public static boolean isRedModeEnabled()
    {
        return redModeEnabled;
    }

    public static boolean isGreenModeEnabled()
    {
        return greenModeEnabled;
    }
    
    public final byte[] readBytes(int resourceId)
    {
        return PackedResourceStream.loadBytes(resourceId);
    }

    public static InputStream openResource(String fileName)
    {
        // Looks the file up relative to the canvas class, so the constructor must have set
        // gameCanvas first.
        return gameCanvas.getClass().getResourceAsStream(fileName);
    }

    /**
     * Each call advances one frame: it measures elapsed time, ticks the audio timers and
     * stateTimer, refreshes input, then runs the handler for screenState, which may call setState.
     */
    public final void update(long time)
    {    	
        // While waiting, no time is taken and lastFrameTime stays old, so the first frame after
        // resuming sees a large gap that the 125 ms cap limits.
        if(waitingForKey)
        {
            InputFlags.refreshFlags();
            // leave the pause screen on any key or a tap inside the screen
            if(InputFlags.firePressed || InputFlags.pointerPressed && InputFlags.pointerX >= 0 && InputFlags.pointerX <= screenWidth + 0 && InputFlags.pointerY >= 0 && InputFlags.pointerY <= screenHeight + 0)
            {
                waitingForKey = false;
                Audio.requeueMusic();
                return;
            } else
            {
            	return;
            }
        }
        frameTime = (int)(time - lastFrameTime);
        frameDelta = frameTime;
        // Example: a 300 ms gap leaves frameDelta at 300 but frameTime at 125, so stateTimer and
        // the timed delays grow by 125.
        if(frameTime > 125)
            frameTime = 125;
        lastFrameTime = time;
        Audio.updateTimers();
        stateTimer += frameTime;
        InputFlags.refreshFlags();
	    switch(screenState)
	    {
	    // State 0 picks the music mode from the splash choice, 1 when music is on and 2 when off,
	    // plays music 5 only in mode 1, and moves straight to the main menu state 9.
	    case 0: // '\0'
	        lastFrameTime = time;
	        setMode(SplashScreen.musicOn ? 1 : 2);
	        if(mode == 1)
	            Audio.playMusic((byte)5);
	        setState(9);
	        break;

	    case 4: // '\004'
	    case 5: // '\005'
	    case 6: // '\006'
	    case 7: // '\007'
	    case 8: // '\b'
	        GameMenu.update();
	        break;
	    	
	    case 2: // '\002'
	        if(stateTimer > 2000)
	            setState(3);
	        break;

	    // Timed states chain 1 to 2 after 3000 ms, 2 to 3 after 2000 ms, and 3 after 2000 ms to 5
	    // when full-screen start is on or to 4 otherwise.
	    case 1: // '\001'
	        if(stateTimer > 3000)
	            setState(2);
	        break;

	    case 11: // '\013'
	        GameFlow.update();
	        break;
	        
	    case 3:
	    	if(stateTimer > 2000)
	            if(showFullScreen)
	                setState(5);
	            else
	                setState(4);
	    	break;

	    case 9:
	    	// A menu action recorded by keyDown hides menu item 20 when the menu is not ready and
	    	// returns the game menu to its state 0 before the normal update.
	    	if(menuActionPending)
	        {	    		
	    		GameMenu.hiddenItems[20] = !menu.isReady();
	            GameMenu.goToState(0);
	            menuActionPending = false;	            
	        }
	    	GameMenu.update();
	    	break;
	    	
	    case 10:
	    	// State 10 dismisses the menu while it is active; once it is not, control returns to
	    	// state 9 with the selection on the item whose id is 20.
	    	if(menu.isActive())
            	menu.dismiss();
		    else
		    {
		        setState(9);
		        GameMenu.setSelection(GameMenu.indexOfId(20));
		    }
		    break;
	    }
    }
 
    /**
     * Stores the canvas in currentCanvas, which paintFullScreen and paintViewport clip later.
     * Depending on MediaRouter.enabled, the canvas either becomes MediaRouter's graphics or is
     * passed to AppHost.present before the state is drawn.
     */
    public final void render(Canvas2 g)
    {
        if(waitingForKey)
        {
			// The wait text is fetched and wrapped only once, to min(screenWidth, screenHeight) -
			// 2 pixels (238 on a 240 by 320 screen), then cached in titleText and titleData.
			if(titleText == null)
            {
                titleText = AppHost.getText(13, null);            	
                titleData = MediaRouter.wrapText(titleText, null, Math.min(screenWidth, screenHeight) - 2, (short)124);
            }            
            g.clear(0);
            g.setClip(0, 0, screenWidth, screenHeight);
            drawResource((byte)4);
	        // titleData[0] serves as the line count, and the block is centred vertically: 3 lines
	        // of 16 pixels on a 320 screen start at 160 - 48 / 2 = 136.
	        MediaRouter.drawTextLines(titleText, titleData, 1, titleData[0], screenWidth / 2, (screenHeight / 2 - (titleData[0] * MediaRouter.getLineHeight()) / 2), 17);            	
            return;
        }
        currentCanvas = g;
        g.clear(0);
        g.setClip(0, 0, screenWidth, screenHeight);
		if(MediaRouter.enabled)    	
    	{
    	    MediaRouter.graphics = currentCanvas;
        }
    	else
    	{
    		AppHost.present(currentCanvas);
        }
    	// blinkPhase flips every frame and blinkFlag flips only when blinkPhase becomes true, so
    	// blinkFlag changes every second frame.
    	blinkPhase = !blinkPhase;
    	if(blinkPhase)
    		blinkFlag = !blinkFlag;
        switch(screenState)
        {
        case 1: // '\001'
            frameSetA.drawFrames(frameIndexA, imageA, screenWidth / 2, screenHeight / 2, 0);
            break;

        case 2: // '\002'
            frameSetB.drawFrames(frameIndexB, imageB, screenWidth / 2, screenHeight / 2, 0);
            break;

        case 3:
        	// Both frame sets share one centre point, and C is drawn first so D lands over it.
        	frameSetC.drawFrames(frameIndexC, imageC, screenWidth / 2, screenHeight / 2, 0);
            frameSetD.drawFrames(frameIndexD, imageD, screenWidth / 2, screenHeight / 2, 0);
            break;
    		
            case 4: // '\004'
            case 5: // '\005'
            case 6: // '\006'
            case 7: // '\007'
            case 8: // '\b'
            	GameMenu.render();
              	Hud.draw();
              	break;
              	
		case 9: // '\t'
                GameMenu.render();
            	Hud.draw();
            	break;
            	
		case 10: // '\n'
            	if(menu.isActive())
            		menu.render(currentCanvas);
            	break;
            	
		case 11: // '\013'
	        GameFlow.paint(currentCanvas);
	        Hud.draw();
	        break;
        }
    }

    /**
     * Clears input and stops music; in gameplay state 11 it also opens the pause menu and
     * refreshes the battle units.
     */
    public final void pauseGame()
    {
        InputFlags.clearFlags();
        if(screenState == 11)
        {
            GameFlow.openPauseMenu();
            BattleScreen.refreshUnits();
        }
        Audio.stopMusic();
    }
    /**
     * Does what pauseGame does, then enters the wait screen only when it is not the player's turn,
     * the state is above 3 and no pause menu is open; update ends the wait on fire or a tap inside
     * the screen and requeues music.
     */
    public final void hideGame()
    {
        InputFlags.clearFlags();
        if(screenState == 11)
        {
            GameFlow.openPauseMenu();
            BattleScreen.refreshUnits();
        }
        Audio.stopMusic();
        if(!BattleScreen.isPlayerTurn() && screenState > 3 && !GameFlow.isPauseMenuOpen())
            waitingForKey = true;
    }
    /**
     * Resuming only stops all sounds and does not restart music itself.
     */
    public final void resumeGame()
    {
        Audio.stopAll();
    }
    
    /**
     * Both clip helpers act on currentCanvas, which only render sets, so they need a render call
     * to have happened first.
     */
    public static void paintFullScreen()
    {
        currentCanvas.setClip(0, 0, screenWidth, screenHeight);
    }

    public static void paintViewport()
    {
        currentCanvas.setClip(viewX, viewY, viewWidth, viewHeight);
    }
    
    /**
     * Key codes are OR-ed as bits into the pending-press and held masks for InputFlags to read on
     * its next refresh. In states 9 and 10 the key also goes straight to the menu, and a result of
     * 1 is deferred to update through menuActionPending.
     */
    public final void keyDown(int keycode)
    {
        InputFlags.pendingPressed |= keycode;
        InputFlags.heldMask |= keycode;
        if(screenState == 9 || screenState == 10)
	        if(menu != null)
	        {                    	
	            int menuOp = menu.handleKey(keycode);
	            if(menuOp == 1)
	                menuActionPending = true;
	        }
    }
    /**
     * Release only records the bit in the pending-release mask; the held mask is not touched here.
     */
    public final void keyUp(int keycode)
    {
        InputFlags.pendingReleased |= keycode;
    }

    /**
     * Works in three steps: release what the current screenState loaded, load what the requested
     * state needs, then store the new state and reset stateTimer. Input flags are cleared between
     * the steps, so the key that caused the change does not carry into the new state.
     */
    public static void setState(int newState)
    {
        // The target is kept in requestedState and re-read after cleanup, so the exit steps can
        // see it, as state 9 does.
        requestedState = newState;         
        switch(screenState)
        {
        case 1: // '\001'
            imageA = null;
            frameSetA = null;
            break;

        case 2: // '\002'
            imageB = null;
            frameSetB = null;
            break;

        case 3: // '\003'
            imageC = null;
            imageD = null;
            frameSetC = null;
            frameSetD = null;
            break;

        case 9: // '\t'
        	GameMenu.releaseMenuResources();
            clearResource((byte)8);
            clearResource((byte)7);
            clearResource((byte)6);
            // State 10 works on the same menu object, so it is kept when moving there.
            if(requestedState != 10)
	            menu = null;
			break;

        case 11: // '\013'
        	GameFlow.finishState();
        	break;
        }
        newState = requestedState;
        InputFlags.clearFlags();
        switch(newState)
        {
        case 0:{
        	AppHost.init(1);
        	Hud.init();
        	break;
        }

        case 1: // '\001'
            // Exceptions while loading are ignored, so a failed load leaves the image or frame set
            // null or as it was.
            try
            {
                imageA = ResourceArchive.loadSheet(0x9000047);
                frameSetA = FrameSet.load(0x9000010, 1);
                frameIndexA = 1;
            }
            catch(Exception exception){}
            break;
                
        case 3:
        	try
            {
    	        imageC = ResourceArchive.loadSheet(0x900004e);
    	        imageD = ResourceArchive.loadSheet(0x900004f);
    	        frameSetC = FrameSet.load(0x900001c, 1);
    	        frameSetD = FrameSet.load(0x900001d, 1);
    	        frameIndexC = 1;
    	        frameIndexD = 1;
	        }
	        catch(Exception exception){}
            break;
            
            
        case 2: // '\002'
            try
            {
                imageB = ResourceArchive.loadSheet(0x9000050);
                frameSetB = FrameSet.load(0x900001e, 1);
                frameIndexB = 1;
            }
            catch(Exception exception){}
            break;

        case 9:
        	GameMenu.loadStep(); 
        	GameMenu.goToState(0);
            InputFlags.refreshFlags();
            GameMenu.update();
        	break;
    		
        case 4:
        	GameMenu.loadStep();
        	GameMenu.goToState(11);
	    	break;
	    	
        
		case 5:
			// Only state 5 checks showFullScreen before the load step; states 6 to 8 just switch
			// the game menu state.
			if(showFullScreen)
				GameMenu.loadStep();
			GameMenu.goToState(13);
	    	break;
			
		case 6:
			GameMenu.goToState(15);
	    	break;
		
		case 7:
			GameMenu.goToState(17);
	    	break;
		
		case 8:
			GameMenu.goToState(19);
	    	break;
			
		case 10:
		   // Opening the exit page and stopping the main loop are wrapped so that any Throwable
		   // still lets all sounds stop afterwards.
		   try
           {
               (new ExitPage(Display.getDisplay(GameMidlet.instance), gameCanvas, null, true, false)).openUrl(true, "http://portal.example");
               GameMidlet.stopLoop();
           }
           catch(Throwable _ex){}
           Audio.stopAll();
           break;

		   case 11: // '\013'
		       // Gameplay starts with Hud set to 0 and 5 before GameFlow.start; leaving state 11
		       // runs GameFlow.finishState in the cleanup step.
		       Hud.set((byte)0, (byte)5);
		       GameFlow.start();
		       break;
        }
        // Assigned last, so during the setup above screenState still names the old state.
        screenState = requestedState;
        stateTimer = 0;
    }

    public static void vibrate(int millis)
    {
        // Vibrates for millis ms only while the vibration option is 0, on.
        if(vibration == 0)
            musicPlayer.vibrate(millis);
    }

    /**
     * Requests garbage collection and sleeps 10 ms to give it a chance to run; interruption and
     * other exceptions are ignored.
     */
    public static void collectGarbage()
    {
        try
        {
            System.gc();
            Thread.sleep(10L);
        }
        catch(Exception _ex) { }
    }
    
}
