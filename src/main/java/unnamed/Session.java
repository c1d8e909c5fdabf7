/*
 * Drives a level-select screen through static state: a stepwise asset load spread over frames,
 * then a scene machine whose update moves input, timers and animation forward and whose render
 * draws that same state. Scenes 0 to 3 show every level row as a vertical column of bubbles; the
 * player picks one, which is lit, slid to the centre and scrolled. Scenes 4 and 5 show the chosen
 * row as a list with a marker. Setters for rows, selection and scene that are called during a load
 * are held as pending and replayed in order when it finishes. Scenes 1 to 5 raise the isComplete
 * flag on fire or the left soft key, and scenes 4 and 5 also raise it when their timers run out.
 */
package unnamed;

public final class Session {
	
    // 精灵图像数组
	private static AudioDecoder sprites[];
	/**
	 * Seven sheet ids, loaded into sprites in the same order, one per load step from 3 to 9.
	 */
	private static final int spriteIdTable[] = {
		150995017, 150995014, 150995019, 150995018, 
		150995018, 150995012, 150995013 
	};
	
    private static FrameSet spriteSheetArr[];
    private static final int spriteSheetIds[] = {
		150994968, 150994946, 150994946, 150994958, 
		150994959, 150994961, 150994962, 150994970, 
		150994971, 150994944, 150994945 
	};
	/**
	 * For each entry of spriteSheetIds, the index into sprites whose image that sheet is drawn
	 * with and measured against.
	 */
	private static final int spriteSheetIdx[] = {
         0, 1, 1, 2, 
         2, 3, 3, 3, 
         3, 5, 6
    };
    
    // 瓦片精灵表
    private static FrameSet tileSheetArr[];
	/**
	 * Frame cursor per tile sheet; it starts at 1, and update does not advance it.
	 */
	private static int tileFrameArr[];
	/**
	 * Width of sprite sheet 1, subtracted when placing the marker tile in the list view.
	 */
	private static int tileOffset;
    
    /**
     * Tile index drawn as the marker on the selected cell in scenes 4 and 5.
     */
    private static int fighter;
    private static int spriteFrameArr[];
    private static int spriteWidthArr[];
    private static int spriteHeightArr[];
              
    /**
     * Deactivating resets the list selection to 0 and any pending row choice to row 1; activating
     * only sets the flag.
     */
    public static void setActive(boolean active) {
    	isActive = active;
		if(active) {
			return;
		}
		
		// 重置选项
		selIdx = 0;
		pendingLevelSel = 1;
		pendingLevelSelFlag = false;
    }
    
    /**
     * Each row holds a title text id at element 0 and its cells after it: -1 and -2 are special
     * cells, and values from 0 up are tile indices.
     */
    private static int[][] levelRows;
    
    public static int[][] getLevels() {
    	return levelRows;
    }
    
    public static void setLevels(int levelData[][]) {
    	levelRows = levelData;
    }
    
    public static void setFighter(int fighterId) {
    	fighter = fighterId;
    }
    
    public static int getFighter() {
    	return fighter;
    }
    
    private static int[] columnHeights;
    private static int[] listHeights;
    private static int[] columnLeft;
	private static int columnGap;
	private static int maxColumnHeight;
	private static CompactText headerText;
	private static CompactText levelText;
	
	private static boolean asyncLoading; // 分步加载进行中
	private static int loadState; // 内部状态机，标记当前在加载哪个资源
	private static int headerY;
	
    /**
     * Stepwise loader. The first call only arms it at step 0; update then raises loadState once
     * per frame and calls back in. Step 1 loads the play area, step 2 allocates sprites, steps 3
     * to 9 load one sprite each, and step 10 matches no loop index, builds the sheets and sets
     * loadDone. Step 11 hits the loadDone return, and update stops at loadSteps.
     */
    public static void loadAssets() {
    	if(!asyncLoading) {
    		asyncLoading = true;
    		loadDone = false;
    		loadState = 0;
    		isCompleting = false;
    	}else if(loadDone) {
    		return;
    	}
        if(loadState==0) {
        	return;
        }
        
        // 加载游戏区资源
        else if(loadState==1) {
        	GameScreen.loadResource((byte) 1);
        	ActorView.load((byte) 2, 1);
            CameraController.reset();
        }
        else {
            // Runs at every step from 2 on, before that step's own work.
            headerY = 1;
            
            try {
                // 加载精灵图像
                if (loadState == 2) { 
                	sprites = new AudioDecoder[spriteIdTable.length];
                	return;
                } else {
                    // Step 3 + i loads sprite i; the fifth entry goes through loadSheetRecolored
                    // with argument 2 instead.
                    for (int i = 0; i < spriteIdTable.length; i++) {
                        if (loadState == 3 + i) {
                        	// 额外处理第五个
                        	if(i==4) {
                        		sprites[i] = ResourceArchive.loadSheetRecolored(spriteIdTable[i], (byte) 2);
                        		return;
                        	}

                        	sprites[i] = ResourceArchive.loadSheet(spriteIdTable[i]);
                            return;
                        }    
                    }

                	// 索引不匹配才会执行这。
                	// 动画精灵表
                	spriteSheetArr = new FrameSet[spriteSheetIds.length];
                	spriteFrameArr = new int[spriteSheetIds.length];
                	spriteWidthArr = new int[spriteSheetIds.length];
                	spriteHeightArr = new int[spriteSheetIds.length];
                	
                	for(int i = 0; i < spriteSheetIds.length; i++) {
                		spriteSheetArr[i] = FrameSet.load(spriteSheetIds[i], 1);
                		spriteFrameArr[i] = 1;
                		// Sizes are taken once here from each sheet against its mapped sprite, and
                		// all layout maths below reads these arrays.
                		spriteWidthArr[i] = spriteSheetArr[i].getWidth(sprites[spriteSheetIdx[i]]);
                		spriteHeightArr[i] = spriteSheetArr[i].getHeight(sprites[spriteSheetIdx[i]]);
                	}
                	
                	// 瓦片精灵表
                	tileSheetArr = new FrameSet[Assets.tileSheetIds.length];
                	tileFrameArr = new int[Assets.tileSheetIds.length];
                	tileOffset = spriteWidthArr[1];
                	
                	for(int i = 0; i < Assets.tileSheetIds.length; i++) {
                		tileSheetArr[i] = FrameSet.load(Assets.tileSheetIds[i], 1);
                		tileFrameArr[i] = 1;            		
                	}
                }
            } catch (Exception exception) {
            }
            // A failed load is swallowed; the cache is still cleared and loadDone still set, so
            // the screen goes on with whatever loaded.
            ResourceArchive.clearCache();
            
            loadDone = true;
            
            // Replay order matters: loadLevel resets levelSel to 1, so the pending row is applied
            // after it, and setSelected and setState then read whichever row is chosen by that
            // point.
            if(levelPending) {
            	loadLevel(pendingLevelRows);
            	levelPending = false;
            }else {
            	loadLevel(GameFlow.mapState);
            }
            
            if(pendingLevelSelFlag) {
            	setSelectedRow(pendingLevelSel);
            	pendingLevelSelFlag = false;
            }else {
            	setSelectedRow(1);
            }
            
            if(pendingSelIdxFlag) {
            	setSelected(pendingSelIdx);
            	pendingSelIdxFlag = false;
            }else {
            	setSelected(0);
            }
            
            if(pendingSceneFlag) {
            	setState(pendingScene);
        		pendingSceneFlag = false;
         	}else {
         		setState(0);
         	}
        }
    }
    
    private static int pendingScene;
	private static boolean pendingSceneFlag;
    
	/**
	 * Soft key labels passed to Hud.set at the end of each update.
	 */
	private static byte leftKey;
    private static byte rightKey;
    
    private static boolean isActive;
    private static int moveElapsed;
	public static boolean isActive() {
		return isActive;
	}
    private static int loadSteps=12;
	private static boolean levelPending;
	/**
	 * True outside a load, so before the first loadAssets call the setters apply at once.
	 */
	private static boolean loadDone=true;
    
    private static int selIdx;
	public static int getSelIdx() {
		return selIdx;
	}
	public static void setSelIdx(int index) {
		selIdx = index;
	}

	private static int levelSel;
	public static int getSelectedRow() {
		return levelSel;
	}
	public static void setSelectedRow(int row) {
		if(!loadDone) {
			pendingLevelSel = row;
			pendingLevelSelFlag = true;
			return;
		}
		levelSel = row;
	}

	private static int yy2;
	private static int slideX;
    private static int slideDistance;
	private static int waitElapsed;
	private static int arrivedElapsed;
	/**
	 * These three tests and getNextCell read element selIdx + 1 of the selected row, which is cell
	 * selIdx counted from 0, since element 0 is the title.
	 */
	public static boolean isNextTriple() {
		if(levelRows[levelSel][selIdx + 1]==-1) {
			return true;
		}
		return false;
	}
	public static boolean isNextDouble() {
		if(levelRows[levelSel][selIdx + 1]==-2) {
			return true;
		}
		return false;
	}
	public static boolean isNextSingle() {
		if(levelRows[levelSel][selIdx + 1]>=0) {
			return true;
		}
		return false;
	}
	public static int getNextCell() {
		return levelRows[levelSel][selIdx + 1];
	}
	private static int scrollElapsed;
	
	// 滚动
	private static int startOffset;
	private static int moveDuration;
	private static int cameraY;

	/**
	 * Number of cells in the selected row: the row length less the title element.
	 */
	public static int getMaxIndex() {
		return levelRows[levelSel].length-1;
	}
	
	// 载入关卡数据并计算各列的布局
	public static void loadLevel(int rows[][]) {
		if(!loadDone) {
			levelPending = true;
			pendingLevelRows = rows;
			return;
		}
		
		levelRows = rows;
		columnHeights = new int[rows.length];
		listHeights = new int[rows.length];
		columnLeft = new int[rows.length];
		maxColumnHeight = 0;
		// Gap for n columns of width w8 with n + 1 equal gaps: viewWidth 240, w8 40 and 3 rows
		// give (240 - 120) / 4 = 30.
		columnGap = (GameScreen.viewWidth - spriteWidthArr[8] * levelRows.length) / (levelRows.length + 1);
		for(int i = 0; i < rows.length; i++) {
			// Element 0 is the title, so a row of length 5 gives four bubbles of height h8.
			columnHeights[i] = (rows[i].length - 1) * spriteHeightArr[8];
			if(columnHeights[i] > maxColumnHeight) {
				maxColumnHeight = columnHeights[i];
			}
			// Left x of column i: with columnGap 30 and w7 40, column 2 sits at 3 * 30 + 2 * 40 = 170.
			columnLeft[i] = (i + 1) * columnGap + i * spriteWidthArr[7];
			listHeights[i] = (rows[i].length - 1) * spriteHeightArr[6];
		}
		// Bottom of the columns: low enough for the tallest column under the top strip, and at
		// least viewHeight - arenaBottom.
		columnBottom = Math.max(spriteHeightArr[0] + maxColumnHeight, GameScreen.viewHeight - ActorView.arenaBottom);
		// Starts at row 1 and loads that row's title as the text drawn under the selected column.
		levelSel = 1;
		loadRowTitle();
	}
	
	private static void drawIndicator(int s, int x, int y) {
		spriteSheetArr[s].drawFrames(spriteFrameArr[s], sprites[spriteSheetIdx[s]], x, y, 0);
	}
	
	private static void renderTile(int t, int x, int y) {
		tileSheetArr[t].drawFrames(tileFrameArr[t], sprites[1], x, y, 0);
	}

	/**
	 * Draws the selected row as a vertical list from the bottom up; selected is the chosen cell and
	 * offset the scroll.
	 */
	private static void renderLevelLayout(int cells[], int markerTile, int selected, int offset, boolean exitAnim) {
	
		// 选关条x
		int arrowX = (GameScreen.viewWidth - spriteWidthArr[5]) / 2;
		// The list starts at the bottom of the view, and each row the loop passes moves arrowY up
		// one list-row height.
		int arrowY = GameScreen.viewHeight - spriteHeightArr[6];
		
		// exit演出
		if(exitAnim) {
			// In the exit scroll, whole rows of offset shift the first row drawn and the remainder
			// shifts arrowY: offset 125 with row height 30 moves four rows and 5 pixels.
			arrowY += offset % spriteHeightArr[5];
		}
		
		// 可见行数与起始行
		int visibleCount = (GameScreen.viewHeight - spriteHeightArr[0]) / spriteHeightArr[5] + 1;
		int firstRow = selected - visibleCount / 2;
		if(exitAnim) {
			firstRow += offset / spriteHeightArr[5];
		}
		
		int lastRow = firstRow + visibleCount;
        for (int row = firstRow; row <= lastRow; ++row) {
			// Row -1 is the start cap below the first cell. Rows 0 to length - 2 draw a cell, with
			// -2 and -1 shown as sheets 10 and 9 and other values as tiles. Rows past either end
			// draw nothing but still step arrowY.
			if(row==-1) {
				drawIndicator(5, arrowX + GameScreen.viewX, arrowY + GameScreen.viewY);
			}else if(row>=-1&&row<(cells.length-1)) {
				int cell = cells[row + 1];
				int cellX = arrowX + GameScreen.viewX;
				int cellY = arrowY + GameScreen.viewY;
				drawIndicator(6, cellX, cellY);
				switch (cell) {
				case -2:
					drawIndicator(10, cellX + 56, cellY + 10);	
					break;
				case -1:
					drawIndicator(9, cellX + 56, cellY + 10);
					break;

				default:
					renderTile(cell, cellX + 56, cellY + 10);
					break;
				}
				
				//  选关框
				if(row==selected) {
					// Outside the exit scroll, offset moves only the marker; this is how scene 4
					// eases it onto the selected cell.
					renderTile(markerTile, arrowX + spriteWidthArr[6] - 56 - tileOffset + GameScreen.viewX, arrowY + 10 + (exitAnim?0:offset) + GameScreen.viewY);
				}
			} 
		    arrowY-=spriteHeightArr[6];
		}
	}
	
	// 载入当前关卡列的标题
	private static void loadRowTitle() {
		levelText = AppHost.getText(levelRows[levelSel][0], null);
	}
	
	/* 设置选中索引并重置滚动
	*/
	public static void setSelected(int sel) {
		if(!loadDone) {
			pendingSelIdx = sel;
			pendingSelIdxFlag = true;
			return;
		}
		
		selIdx = sel;
		// Clamps to the range 0 through length - 2, the last cell. A selection above 0 starts
		// scene 4's ease one list row below the cell; a selection of 0 sets scrollElapsed to 1000,
		// so no ease runs.
		if (selIdx >= levelRows[levelSel].length - 1) {
			selIdx = levelRows[levelSel].length - 1 - 1;
		}

		if (selIdx < 0) {
			selIdx = 0;
		}
		
		if (selIdx > 0) {
			scrollElapsed = 0;
			startOffset = spriteHeightArr[6];
			
			yy2 = 0;
			cameraY = startOffset;
			return;
		}

		scrollElapsed = 1000;
		startOffset = 0;
		yy2 = 0;
		cameraY = 0;
	}
	
	private static int scene;
	private static boolean isCompleting;
	private static int curScroll;
	private static int topIndicator;
	public static boolean isComplete() {
		return isCompleting;
	}
	
    /**
     * Calls made during a load are held and replayed. Each case sets the soft key labels and the
     * timers that its update branch reads, and isCompleting is cleared after every change.
     */
    public static void setState(int state) {
        if(!loadDone) {
			pendingSceneFlag = true;
			pendingScene = state;
			return;
		}    

        scene = state;
        switch (scene) {
        case 0:
            leftKey = 3;
            rightKey = 4;
            headerText = AppHost.getText(26, null);
            // Sized to each row's full length, so the title element maps to the end bubble.
            ready = new boolean[levelRows.length][1];
            for (int i = 0; i < levelRows.length; ++i) {
            	ready[i] = new boolean[levelRows[i].length - 1 + 1];
            }
            slideX = 0;

            topIndicator = 3;
            curScroll = 0;
            
            Audio.playSound((byte) 7);
            break;
            
        case 1:
            leftKey = 3;
            rightKey = 0;
            litEnd = -1;
            litStart = 0;
            topIndicator = 4;
            break;
            
        case 2:
            leftKey = 3;
            rightKey = 0;
            innerPhase = 0;
            // Distance that centres the selected column: viewWidth 240, bubble width 40 and
            // columnLeft 170 give 100 - 170 = -70. A zero distance starts the timer at 1000, so
            // only the hold up to 1500 ms runs.
            slideDistance = (GameScreen.viewWidth - spriteWidthArr[8]) / 2 - columnLeft[levelSel];
            slideElapsed = 0;
            if (slideDistance == 0) {
            	slideElapsed = 1000;
            }
            slideX = 0;
            topIndicator = 4;
            break;
            
        case 3:
            scrollCounter = 0;
            scrollStart = 0;
            // Distance scrolled in state 3: tallest column, plus the space below columnBottom, plus one
            // bubble.
            scrollDistance = maxColumnHeight + (GameScreen.viewHeight - columnBottom) + spriteHeightArr[8];
            break;
            
        // 手动控制索引
        case 4:
            Audio.playMusic((byte) 5);
            leftKey = 3;
            rightKey = 0;
            headerText = AppHost.getText(levelRows[levelSel][0], null);

            setSelected(selIdx);
            topIndicator = 3;
            break;
            
        // 自动播放关卡动画
        case 5:
            leftKey = 3;
            rightKey = 0;

            headerText = AppHost.getText(levelRows[levelSel][0], null);

            selIdx = 0;
            setSelected(0);
            
            // The list offset starts at half a view plus the whole list and falls to one row
            // height over 700 ms per cell: viewHeight 200, four cells and row height 30 give 220
            // down to 30 over 2800 ms.
            startY = GameScreen.viewHeight / 2 + (levelRows[levelSel].length - 1) * spriteHeightArr[6];
            endY = spriteHeightArr[6];
            cameraY = startY;
            moveElapsed = 0;
            moveDuration = 700 * (levelRows[levelSel].length - 1);
            waitElapsed = 0;
            arrivedElapsed = 0;
            topIndicator = 3;
            break;
        }

        isCompleting = false;
    }
	
	private static int startY;
	private static int endY;
    
    // 主循环：逐帧处理输入、状态推进和过渡逻辑
    public static void update() {
        // 分步加载：每帧推进一步
        if(asyncLoading) {
        	// loadState is raised before the call, so the first frame after arming runs step 1.
        	loadState++;
        	loadAssets();
        	if(loadState>=loadSteps) {
        		asyncLoading = false;
        	}
        	return;
        }
        
        // 精灵动画帧推进
        for(int i = 0; i < spriteSheetIds.length; i++) {
        	// Advances every animated sprite sheet by the frame time; tile sheets are left alone.
        	spriteFrameArr[i] = spriteSheetArr[i].advanceCursor(spriteFrameArr[i], GameScreen.frameTime);
        }

        CameraController.setCamera(0, 0, true);
        CameraController.update();
        switch (scene) {
        // 选择关卡列
        case 0:

            if (InputFlags.leftPressed) {
                // Left and right wrap around the row count and reload the title shown under the
                // selected column.
                if (--levelSel < 0) {
                	levelSel = levelRows.length - 1;
                }
                loadRowTitle();
                Audio.playSound((byte) 37);
            }

            if (InputFlags.rightPressed) {
                if (++levelSel >= levelRows.length) {
                	levelSel = 0;
                }
                loadRowTitle();
                Audio.playSound((byte) 37);
            }

            if (InputFlags.firePressed || InputFlags.leftSoftPressed) {
                Audio.playSound((byte) 38);
                setState(1);
            }

            if (InputFlags.rightSoftPressed) {
                GameFlow.setState(1);
            }

            break;

        // 逐格点亮选中的关卡列
        case 1:
            // litEnd runs to the last flag, then litStart follows, so the lit band [litStart, litEnd]
            // grows and then shrinks. Once litStart passes the length all flags are cleared and
            // state 2 starts.
            litEnd++;
            // With 3 flags the band runs [0,0], [0,1], [0,2], [1,2], [2,2], then empty; on the
            // next frame the flags are reset and scene 2 starts.
            if (litEnd >= ready[levelSel].length) {
                litEnd = ready[levelSel].length - 1;
                litStart++;
                if (litStart > ready[levelSel].length) {
                	ready[levelSel] = new boolean[levelRows[levelSel].length - 1 + 1];
                    setState(2);
                    return;
                }
            }

            for (int i = 0; i < ready[levelSel].length; ++i) {
                if (i < litStart || i > litEnd) {
                	ready[levelSel][i] = false;
                } else {
                	ready[levelSel][i] = true;
                }
            }
            
            if (InputFlags.leftSoftPressed || InputFlags.firePressed) {
                isCompleting = true;
                Audio.stopMusic();
            }
            break;
            
        // 横向滑动到选中的关卡列
        case 2:
            // This branch returns rather than breaks, so Hud.set is skipped on every frame of this
            // scene. Past 1000 ms, slideX keeps its last value until 1500 ms, when scene 3 starts.
            slideElapsed += GameScreen.frameTime;
            if (slideElapsed <= 1000) {
                // Linear over 1000 ms: slideDistance -120 at 500 ms gives -60.
                slideX = 0 + slideElapsed * slideDistance / 1000;
            } else if (slideElapsed >= 1500) {
                setState(3);
            }
            
            if (InputFlags.leftSoftPressed || InputFlags.firePressed) {
                isCompleting = true;
                Audio.stopMusic();
            }
            
            return;
            
        // 纵向滚动
        case 3:
            scrollCounter += GameScreen.frameTime;

            if (scrollCounter > 2000) {
                setState(5);
            } else {
                // Linear over 2000 ms from 0 to scrollDistance, then state 5.
                curScroll = 0 + scrollCounter * scrollDistance / 2000;
            }
            
            if (InputFlags.leftSoftPressed || InputFlags.firePressed) {
                isCompleting = true;
                Audio.stopMusic();
            }
            break;
            
        // 回滚到选中项
        case 4:
            // Eases the marker from startOffset to 0 over the first second: startOffset 30 at 500
            // ms gives 15. The scene completes by itself once 2000 ms have passed.
            scrollElapsed += GameScreen.frameTime;
            if (scrollElapsed >= 1000) {
            	cameraY = 0;
                if (scrollElapsed >= 2000) {
                    isCompleting = true;
                    Audio.stopMusic();
                }
            } else {
            	cameraY = startOffset + scrollElapsed * (0 - startOffset) / 1000;
            }

            if (InputFlags.leftSoftPressed || InputFlags.firePressed) {
                isCompleting = true;
                Audio.stopMusic();
            }
            break;
            
        // 自动播放关卡动画
        case 5:
            // After a 500 ms wait, the offset moves linearly from startY to endY. It is clamped to
            // endY once moveDuration is reached, and 1000 ms after that the scene completes.
            waitElapsed += GameScreen.frameTime;
            if (waitElapsed > 500) {
                moveElapsed += GameScreen.frameTime;
                cameraY = startY + moveElapsed * (endY - startY) / moveDuration;
                if (moveElapsed >= moveDuration) {
                	cameraY = endY;
                    arrivedElapsed += GameScreen.frameTime;
                    if (arrivedElapsed > 1000) {
                        isCompleting = true;
                        Audio.stopMusic();
                    }
                }
            }
            
            if (InputFlags.leftSoftPressed || InputFlags.firePressed) {
                isCompleting = true;
                Audio.stopMusic();
            }
            break;

        }
        
        // Not reached in scene 2, nor on the frame where scene 1 hands over to scene 2.
        Hud.set(leftKey, rightKey);
            
    }
    
    // 把当前页面状态转换成实际绘制命令
    public static void render() {
    	if(asyncLoading) {
	           // Progress is loadState out of loadSteps.
	           BattleScreen.drawProgressBar(GameScreen.currentCanvas, loadState, loadSteps, 3, (GameScreen.screenHeight / 2) - 3, GameScreen.screenWidth - 6, 6);
	           // Soft key labels are cleared while loading.
	           Hud.set((byte) 0, (byte) 0);
	           return;
		}
        
        GameScreen.paintViewport();
        ActorView.draw();
        
        // 0~3 渲染关卡地图
        switch (scene) {
        case 0: 
        case 1:
        case 2:
        case 3:
        	
        	int scroll = curScroll;
        	
        	// 渲染所有关卡列
        	for(int i = 0; i < levelRows.length; i++) {
        		int row[] = levelRows[i];
        		// bubbleY starts at the end point and steps up one bubble per cell.
        		int columnX = columnLeft[i] + slideX + GameScreen.viewX;
        		int scrollY = scroll + GameScreen.viewY;
        		boolean readyItems[] = ready[i];
        		int bubbleY = columnBottom - spriteHeightArr[8] + scrollY;
        		
        		// end point
        		if(readyItems[0]) {
        			// A lit flag draws the bubble with sprite 4 and an unlit one with sprite 3;
        			// flag 0 is the end point and flag j + 1 is body bubble j.
        			spriteSheetArr[7].drawFrames(spriteFrameArr[7], sprites[4], columnX, bubbleY, 0);
        		}else {
        			spriteSheetArr[7].drawFrames(spriteFrameArr[7], sprites[3], columnX, bubbleY, 0);
        		}
        		// body
        		for(int j = 0; j < row.length-1; j++) {
        			bubbleY -= spriteHeightArr[8];
        			if(readyItems[j+1]) {
            			spriteSheetArr[8].drawFrames(spriteFrameArr[8], sprites[4], columnX, bubbleY, 0);

        			}else {
            			spriteSheetArr[8].drawFrames(spriteFrameArr[8], sprites[3], columnX, bubbleY, 0);
        			}
        		}
        	}
        	
        	// The indicator below is centred on the selected column and ends where the title text
        	// drawn after it begins; both follow slideX and the scroll.
        	scroll = curScroll;

        	// top-most
        	drawIndicator(topIndicator, columnLeft[levelSel] + slideX + spriteWidthArr[7] / 2 - spriteWidthArr[3] / 2 + GameScreen.viewX, 
        			columnBottom - spriteHeightArr[7] / 2 - MediaRouter.getLineHeight() / 2 - spriteHeightArr[3] + scroll + GameScreen.viewY);
        	GameScreen.drawResource((byte) 1);
        	MediaRouter.drawText(levelText, columnLeft[levelSel] + slideX + spriteWidthArr[7] / 2 + GameScreen.viewX, 
        			columnBottom - spriteHeightArr[7] / 2 - MediaRouter.getLineHeight() / 2 + scroll + GameScreen.viewY, 0x11);
        	break;
        	
        case 4:
        	// Scene 4 passes cameraY as the marker offset, while scene 5 passes it as the list
        	// scroll.
        	renderLevelLayout(levelRows[levelSel], fighter, selIdx, cameraY, false);
        	break;

        case 5:
        	renderLevelLayout(levelRows[levelSel], fighter, selIdx, cameraY, true);
        	break;
        }
        
        // foreground
        GameScreen.paintFullScreen();
        // Tiles sheet 0 across the top; the inclusive bound draws one more tile, so a partial last
        // tile still reaches the right edge.
        for(int x = 0; x <= GameScreen.screenWidth; x+=spriteWidthArr[0]) {
        	drawIndicator(0, x, 0);
        }
        GameScreen.drawResource((byte) 4);
        MediaRouter.drawText(headerText, GameScreen.screenWidth / 2, headerY, 0x11);
    	
    }


    private static int scrollCounter;
    private static int scrollStart;
    private static int slideElapsed;
    private static int innerPhase;
	/**
	 * Per-column lit flags, allocated in scene 0 and driven in scene 1.
	 */
	private static boolean[][] ready;
	private static int litStart;
    private static int litEnd;

	private static int scrollDistance;

	/**
	 * Drops the sprite and tile sheets and the play area; the frame and size arrays and the level
	 * data are kept.
	 */
	public static void releaseAssets() {
		sprites = null;
		spriteSheetArr = null;
		tileSheetArr = null;
		GameScreen.clearResource((byte) 1);
		ActorView.release();
	}
	/**
	 * Pending values stored by the setters while a load runs, replayed by loadAssets once it is
	 * done.
	 */
	private static boolean pendingLevelSelFlag;
	private static boolean pendingSelIdxFlag;
	private static int pendingLevelSel;
	private static int[][] pendingLevelRows;
	/**
	 * Bottom y of the columns, set by loadLevel and shared by the column layout, the scroll
	 * distance and the title position.
	 */
	private static int columnBottom;
	private static int pendingSelIdx;
}
