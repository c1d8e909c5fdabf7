/*
 * Runs a two-sided fighting match as two nested state machines, driven once per frame by update
 * and drawn by render. The outer state loads the match in stages (state 1), moving setupStep
 * forward one stage per frame while render shows a progress bar, and then runs the match (state
 * 2). Inside the match, phase moves through round intro, fighting, finishing moves, result and
 * score screens, a boss sequence, opponent swaps and an end screen. setPhase does each phase's
 * entry work, and update polls timers and unit states to pick the next phase. All state is static
 * and shared with other classes through leftUnit, rightUnit, phase, battleRunning and
 * exitRequested. start must run before update, and resetBattle releases what loading acquired.
 */
package unnamed;

public final class BattleScreen {
    /**
     * Current match phase. Within this class only setPhase assigns it. resetUnitHits reads it and
     * reports hit streaks to the HUD only in phase 2.
     */
    public static int phase;
    /**
     * Milliseconds since the current phase began. setPhase zeroes it, and update adds
     * GameScreen.frameTime to it on each state-2 frame.
     */
    private static int phaseTimer;
    /**
     * Outer state: 1 while loading stage by stage, 2 while the match runs. setState zeroes
     * stateTimer on every change.
     */
    private static int state;
    private static int stateTimer;
    /**
     * Loading stage from 0 to 24. Stages 1-4 follow the left unit's loadPhase and stages 5-8
     * follow the right unit's. Reaching 24 switches to state 2, and render turns the value into
     * the progress bar.
     */
    private static int setupStep;
    private static byte arenaId;
    static int mapId;
    static int opponentId;
    /**
     * Player-side fighter, created during loading at x -48. It is null before that and again after
     * resetBattle.
     */
    static Actor leftUnit;
    /**
     * Opposing fighter, created during loading at x 48. In a queued run, phase 13 replaces it with
     * a newly created Actor for each further opponent.
     */
    static Actor rightUnit;
    /**
     * When it equals leftUnit, render draws rightUnit first, so leftUnit is painted on top.
     * Otherwise leftUnit is drawn first.
     */
    static Actor selectedUnit;
    /**
     * Remaining round time in milliseconds, starting at 99000. It counts down only in phase 2
     * outside practice. Its whole seconds go to the HUD and to the phase 8 time bonus.
     */
    private static int roundTimer;
    private static int roundCount;
    /**
     * Rounds won by each side. A win is counted on entering phase 6, and a draw in phase 12 counts
     * for both. Two wins on either side ends the match through phase 15.
     */
    private static int leftWins;
    private static int rightWins;
    /**
     * update clears it at the end of every state-2 frame. While it is non-null and both hit marks
     * are set, phase 3 ends early.
     */
    static Actor pendingTarget;
    /**
     * True from round start until phase 4 or 5. While false, the camera stops following the
     * fighters.
     */
    public static boolean battleRunning;
    public static boolean exitRequested;
    /**
     * Pair passed to Hud.set at the end of every update except in phase 14, which sets its own
     * pair.
     */
    private static byte cueA;
    private static byte cueB;
    private static CompactText stageTable;
    private static CompactText iconTable;
    private static CompactText highlightLabel;
    /**
     * Sheet loaded on entering phase 6 after a mode 1 finisher. tileLoader draws from it, and
     * phase 9 animates tileLoader's cursor.
     */
    private static AudioDecoder tileImage;
    private static FrameSet tileLoader;
    private static FrameSet tileLoaderB;
    private static int tileHeight;
    private static int tileCursor;
    private static int tileCursorB;
    /**
     * Set by resetUnitHits for the matching side and cleared by every setPhase. Phase 3 uses both
     * together with pendingTarget to end early.
     */
    private static boolean leftHit;
    private static boolean rightHit;
    /**
     * Set after a perfect first round, so that a perfect second round pays the larger 500000
     * reward. start clears it.
     */
    private static boolean sideSwapped;
    /**
     * Time bonus and health reward computed on entering phase 8 and shown as text there.
     */
    private static int bonusAmount;
    private static int bonusGold;
    private static CompactText roundLabel;
    private static CompactText timeUpLabel;
    private static CompactText defeatLabel;
    private static CompactText fightLabel;
    static CompactText titleLabel;
    private static CompactText rewardLabel;
    private static CompactText rewardAmountLabel;
    private static CompactText bonusLabel;
    private static CompactText bonusAmountLabel;
    private static CompactText victoryLabel;
    private static CompactText scoreValueLabel;
    private static CompactText scoreLabel;
    private static CompactText timeLabel;
    private static CompactText timeValueLabel;
    /**
     * 0 until a finisher state is seen in phase 3: 1 for actor state 28, 2 for state 33. It picks
     * what phase 6 loads, which of phases 9 or 10 chooseRestartPhase shows, and a music branch in
     * update.
     */
    private static int battleMode;
    /**
     * Index of the current opponent in GameFlow.opponentQueue. It resets to 0 when a round starts
     * with a queue and rises by one on each phase 13 swap.
     */
    private static int tickCount;
    /**
     * Step of the phase 5 boss sequence, 0 to 10. update advances it from bossTimer.
     */
    private static int bossStep;
    /**
     * While true, render fills the view white during phase 5. update sets or toggles it per boss
     * step.
     */
    private static boolean flashOn;
    private static int bossTimer;
    private static AudioDecoder bossImage;
    private static FrameSet bossSprite;
    /**
     * Frame cursor into bossSprite. advanceCursor returns the next cursor, and
     * FrameSet.unpackIndex extracts the frame index from it.
     */
    private static int bossFrame;
    private static FrameSet bossEffectSprite;
    private static int bossEffectFrame;
    private static CompactText introLabel;
    /**
     * Wrapped-line data from MediaRouter.wrapText. render reads element 0 as the line count.
     */
    private static short[] introLines;
    private static CompactText outroLabel;
    private static short[] outroLines;
    /**
     * Practice only: milliseconds since the opponent's hitPoints last changed, used to refill it.
     */
    private static int idleTimer;
    private static int lastOpponentHitPoints;
    /**
     * Cheat toggle. While set, phase 3 never ends by timeout.
     */
    private static boolean finishExtension;
    /**
     * Cheat toggles that reset that side's hitPoints to 100 on every update.
     */
    private static boolean godModeLeft;
    private static boolean godModeRight;
    private static CompactText notice;
    /**
     * Milliseconds left to show the cheat notice. It drops every update, and render draws the
     * notice while it is positive.
     */
    private static int noticeTimer;
    private static CompactText endLabel;
    /**
     * Music latches. resetFlags restores them at each round, and each one makes its music cue in
     * update fire once instead of every frame.
     */
    private static boolean introDone;
    private static boolean introStarted;
    private static int holdTimer;
    private static boolean introCueSent;
    private static boolean pauseHeld;
    private static boolean pauseLatched;
    private static boolean finishLatched;
    private static boolean hintShown;
    private static boolean retryLatched;

    /**
     * Does the entry work for an outer state, then records it. State 1 releases resource 4, stops
     * audio, restarts loading at step 0 and fetches the two text tables that later build the round
     * label and winner titles. State 2 clears the round tallies and enters phase 0, which needs
     * leftUnit and rightUnit already created by the loading stages.
     */
    private static void setState(int newState) {
        switch (newState) {
        case 1:
            GameScreen.clearResource((byte) 4);
            Audio.stopAll();
            setupStep = 0;
            iconTable = AppHost.getText(58, null);
            stageTable = AppHost.getText(55, null);
            cueA = 0;
            cueB = 0;
            break;

        case 2:
            resetFlags();
            leftWins = 0;
            rightWins = 0;
            roundCount = 0;
            // In practice the opponent's idle-refill timer starts fresh for the match.
            if (GameFlow.isPractice()) {
                idleTimer = 0;
            }
            setPhase(0);
            cueA = 6;
            cueB = 5;
            break;
        }
        state = newState;
        stateTimer = 0;
    }

    /**
     * Drops the references to the sheet and frame sets loaded on phase 6 entry.
     */
    private static void clearImages() {
        tileImage = null;
        tileLoader = null;
        tileLoaderB = null;
    }

    /**
     * Runs the exit work of the phase being left, then the entry work of the new phase, and stores
     * newPhase only at the end, so entry code still sees the old phase. Leaving phase 2 clears the
     * HUD hit slots. Every change clears both hit marks and restarts phaseTimer.
     */
    private static void setPhase(int newPhase) {
        switch (phase) {
        case 2:
            HudRenderer.resetSlots();
            break;
        }
        leftHit = false;
        rightHit = false;
        phaseTimer = 0;
        switch (newPhase) {
        case 1:
            fightLabel = AppHost.getText(23, null);
            Audio.playSound((byte) 14);
            break;

        // Round start: both fighters go back to x -48 and 48 facing each other, with 100
        // hitPoints, default energy, a neutral state, cleared counters and their two timers at
        // 99000.
        case 0:
            resetFlags();
            Effects.reset();
            Sprite.resetAll();
            leftUnit.setPosition(-48, 0);
            leftUnit.setFacing(1);
            leftUnit.hitPoints = 100;
            leftUnit.energy = Actor.DEFAULT_ENERGY;
            leftUnit.changeState(0);
            leftUnit.clearAttackFlag();
            leftUnit.resetInput();
            leftUnit.knockedDown = false;
            leftUnit.damageTaken = 0;
            leftUnit.hitStreak = 0;
            leftUnit.onGround = true;
            leftUnit.activeFlag = false;
            leftUnit.awake = true;
            leftUnit.chaseCounter = 99 * 1000;
            leftUnit.waitTimer = 99 * 1000;
            leftUnit.cleanHits = 0;
            leftUnit.blockedHits = 0;
            leftUnit.hits = 0;
            rightUnit.setPosition(48, 0);
            rightUnit.setFacing(-1);
            rightUnit.hitPoints = 100;
            rightUnit.energy = Actor.DEFAULT_ENERGY;
            rightUnit.changeState(0);
            rightUnit.clearAttackFlag();
            rightUnit.resetInput();
            rightUnit.knockedDown = false;
            rightUnit.damageTaken = 0;
            rightUnit.hitStreak = 0;
            rightUnit.onGround = true;
            rightUnit.activeFlag = false;
            rightUnit.awake = true;
            rightUnit.chaseCounter = 99 * 1000;
            rightUnit.waitTimer = 99 * 1000;
            rightUnit.cleanHits = 0;
            rightUnit.blockedHits = 0;
            rightUnit.hits = 0;
            battleRunning = true;
            HudRenderer.reset();
            roundTimer = 99 * 1000;
            // roundCount rises before the announcer sound is chosen, so the first round is 1.
            // Rounds 1 to 3 get sounds 40 to 42, and later rounds get none.
            roundCount++;
            CameraController.setCamera(0, 0, true);
            if (!GameFlow.isPractice()) {
                switch (roundCount) {
                case 1:
                    Audio.playSound((byte) 40);
                    break;

                case 2:
                    Audio.playSound((byte) 41);
                    break;

                case 3:
                    Audio.playSound((byte) 42);
                    break;
                }
            }
            // Round label built from stageTable with the new round number.
            roundLabel = stageTable.withInt(roundCount);
            // With an opponent queue, each round begins against queue entry 0. The right unit
            // changes to that kind, its load event runs and its first attack art loads, and
            // tickCount restarts at 0.
            if (hasTargets()) {
                tickCount = 0;
                rightUnit.clearAttackFlag();
                rightUnit.flagOnEnter = false;
                rightUnit.setKind(GameFlow.getQueuedOpponent(0));
                Rules.handleLoadEvent(rightUnit.kind);
                Sprite.loadArt(Assets.attackTable[rightUnit.kind][0]);
                ResourceArchive.clearCache();
            }
            break;

        // Fighting: both units receive their attack flag.
        case 2:
            leftUnit.setAttackFlag();
            rightUnit.setAttackFlag();
            break;

        // Phase 4 waits for Rules.levelDone with both attack flags off and the camera no longer
        // following.
        case 4:
            leftUnit.clearAttackFlag();
            rightUnit.clearAttackFlag();
            battleRunning = false;
            break;

        // Finish-move phase: only the unit with more hitPoints keeps its attack flag. The text and
        // sound depend on the losing unit's kind: kinds 2 and 3 get text 64 and sound 15, and any
        // other kind gets text 63 and sound 16.
        case 3:
            leftUnit.clearAttackFlag();
            rightUnit.clearAttackFlag();
            getLeadingUnit().setAttackFlag();
            Actor loser = getOtherUnit(getLeadingUnit());
            boolean defaultText = true;
            switch (loser.kind) {
            case 2:
            case 3:
                defaultText = false;
                break;
            }
            if (defaultText) {
                victoryLabel = AppHost.getText(63, null);
                Audio.playSound((byte) 16);
            } else {
                victoryLabel = AppHost.getText(64, null);
                Audio.playSound((byte) 15);
            }
            break;

        // Boss ending. It builds the winner title, wraps the two text blocks to the view width
        // minus 12, sets leftWins to 2, resets the boss step and timer, and turns the camera
        // toward the right unit. If a load throws, the field being loaded and those after it keep
        // their previous values.
        case 5:
            leftUnit.sprite = null;
            cueA = 3;
            cueB = 0;
            GameFlow.checkUnlock();
            GameScreen.drawResource((byte) 1);
            titleLabel = iconTable.joinWith(getLeadingUnit().label);
            introLines = MediaRouter.wrapText(introLabel = AppHost.getText(68, null), null, GameScreen.viewWidth - 12,
                    (short) 124);
            outroLines = MediaRouter.wrapText(outroLabel = AppHost.getText(69, null), null, GameScreen.viewWidth - 12,
                    (short) 124);
            leftWins = 2;
            flashOn = false;
            bossStep = 0;
            bossTimer = 0;
            battleRunning = false;
            leftUnit.clearAttackFlag();
            rightUnit.clearAttackFlag();
            CameraController.setTarget(rightUnit.getX(), 0);
            try {
                bossImage = ResourceArchive.loadSheet(117440594);
                bossSprite = FrameSet.load(117440539, 0);
                bossEffectSprite = FrameSet.load(83886095, 1);
                ResourceArchive.clearCache();
                ResourceArchive.clearCache();
            } catch (Exception _ex) {
            }
            break;

        // Round result. After a mode 1 or mode 2 finisher it first loads the art that phase 9 or
        // 10 animates. It then credits the unit with more hitPoints with a win, plays that unit's
        // kind sound and builds the winner title. With equal hitPoints no win is counted and text
        // 56 is shown.
        case 6:
            switch (battleMode) {
            case 1:
                try {
                    // Recolor variant 0 is used when GameScreen.isGreenModeEnabled() is true, and
                    // variant 3 otherwise.
                    tileImage = ResourceArchive.loadSheetRecolored(134217739, GameScreen.isGreenModeEnabled() ? (byte) 0
                            : (byte) 3);
                    tileLoader = FrameSet.load(134217730, 1);
                    tileCursor = 1;
                    // tileHeight is added to the score text's y offset in the phase 9 render.
                    tileHeight = tileLoader.getHeight(tileImage);
                    ResourceArchive.clearCache();
                } catch (Exception _ex) {
                }
                break;

            case 2:
                try {
                    ResourceArchive.loadSheet(134217738);
                    tileLoaderB = FrameSet.load(134217729, 0);
                    tileCursorB = 1;
                    ResourceArchive.clearCache();
                } catch (Exception _ex) {
                }
                break;
            }
            Actor winner = getLeadingUnit();
            if (winner == rightUnit) {
                rightWins++;
            } else if (winner == leftUnit) {
                leftWins++;
            }
            leftUnit.clearAttackFlag();
            rightUnit.clearAttackFlag();
            if (winner != null) {
                Audio.playSound(Assets.soundIds[winner.kind]);
            }
            if (winner != null)
                titleLabel = iconTable.joinWith(winner.label);
            else {
                titleLabel = AppHost.getText(56, null);
            }
            break;

        // The result sound plays only when one side leads, not on a tie.
        case 7:
            if (getLeadingUnit() != null) {
                Audio.playSound((byte) 54);
            }
            break;

        // Scoring. The time bonus is the remaining whole seconds times 1000: 42700 ms left gives
        // 42 * 1000 = 42000. A perfect round at 100 hitPoints adds 200000, or 500000 when
        // sideSwapped is set and this is round 2. Otherwise the reward is 800 per remaining
        // hitPoint: 65 gives 52000.
        case 8:
            boolean perfect = getLeadingUnit() != null && getLeadingUnit().hitPoints == 100;
            bonusAmount = 1000 * (roundTimer / 1000);
            getLeadingUnit().score += bonusAmount;
            bonusLabel = AppHost.getText(61, null);
            bonusAmountLabel = new CompactText(6, 0);
            bonusAmountLabel.appendInt(bonusAmount);
            if (perfect) {
                Audio.playSound((byte) 17);
                if (sideSwapped && roundCount == 2) {
                    bonusGold = 500000;
                    getLeadingUnit().score += bonusGold;
                    rewardLabel = AppHost.getText(60, null);
                } else {
                    bonusGold = 200000;
                    getLeadingUnit().score += bonusGold;
                    rewardLabel = AppHost.getText(59, null);
                    // Only a perfect first round sets sideSwapped, so only round 2 can pay the
                    // larger reward.
                    if (roundCount == 1) {
                        sideSwapped = true;
                    }
                }
            } else {
                bonusGold = 800 * getLeadingUnit().hitPoints;
                getLeadingUnit().score += bonusGold;
                rewardLabel = AppHost.getText(62, null);
            }
            rewardAmountLabel = new CompactText(6, 0);
            rewardAmountLabel.appendInt(bonusGold);
            break;

        case 9:
            Audio.playSound((byte) 13, true);
            // The fixed award is given only when the leader's controller is 0; otherwise empty
            // labels are drawn.
            if (getLeadingUnit().controller == 0) {
                getLeadingUnit().score += 0x186a0;
                scoreLabel = AppHost.getText(65, null);
                scoreValueLabel = new CompactText(6, 0);
                scoreValueLabel.appendInt(0x186a0);
            } else {
                scoreLabel = new CompactText();
                scoreValueLabel = new CompactText();
            }
            break;

        // Same fixed award as phase 9, with its own sound and labels.
        case 10:
            Audio.playSound((byte) 5, true);
            if (getLeadingUnit().controller == 0) {
                getLeadingUnit().score += 0x186a0;
                timeLabel = AppHost.getText(66, null);
                timeValueLabel = new CompactText(6, 0);
                timeValueLabel.appendInt(0x186a0);
            } else {
                timeLabel = new CompactText();
                timeValueLabel = new CompactText();
            }
            break;

        case 11:
            timeUpLabel = AppHost.getText(57, null);
            break;

        // A draw counts as a win for both sides. From 1-1 both reach 2, and phase 15 then finds
        // the match not won by the left side, because 2 is not more than 2.
        case 12:
            defeatLabel = AppHost.getText(56, null);
            leftWins++;
            rightWins++;
            break;

        // Opponent swap. The current right unit leaves with an effect and enters state 3. Its art
        // and kind events are released unless it shares the left unit's kind. tickCount moves to
        // the next queue entry, which update spawns once the leaving unit's phase reaches 0.
        case 13:
            Effects.reset();
            Sprite.resetAll();
            Effects.spawnLeave(rightUnit.getX(), rightUnit.getY());
            rightUnit.setState(3);
            if (rightUnit.kind != leftUnit.kind) {
                Sprite.unloadArt(Assets.attackTable[rightUnit.kind][0]);
                Rules.handleStopEvent(rightUnit.kind);
            }
            ResourceArchive.clearCache();
            tickCount++;
            break;

        // End screen: stops audio, copies the current score into the carried, displayed and
        // animation-start scores, and releases the result art.
        case 14:
            Audio.stopAll();
            endLabel = AppHost.getText(84, null);
            GameFlow.carriedScore = GameFlow.currentScore;
            GameFlow.displayedScore = GameFlow.currentScore;
            GameFlow.scoreAnimStart = GameFlow.currentScore;
            clearImages();
            ResourceArchive.clearCache();
            break;

        // Final phase. update decides on the next frame whether to exit or show the end screen.
        case 15:
            cueA = 0;
            cueB = 0;
            break;
        }
        phase = newPhase;
    }

    /**
     * Goes to the final phase 15 when either side has two wins or GameFlow.isPractice() is true;
     * otherwise it starts a new round in phase 0.
     */
    private static void routeAfterDefeat() {
        if (leftWins == 2 || rightWins == 2 || GameFlow.isPractice())
            setPhase(15);
        else
            setPhase(0);
    }

    /**
     * Called after the result screens. When Rules.levelDone is set, mode 1 or 2 shows its phase 9
     * or 10 screen; with levelDone set and mode 0 nothing changes, so the caller stays in its
     * phase. When levelDone is clear, the match continues through routeAfterDefeat.
     */
    private static void chooseRestartPhase() {
        if (Rules.levelDone)
            switch (battleMode) {
            case 1:
                setPhase(9);
                return;

            case 2:
                setPhase(10);
                return;
            }
        else
            routeAfterDefeat();
    }

    /**
     * A non-null opponent queue makes the match a run of queued opponents, swapped in through
     * phase 13.
     */
    static boolean hasTargets() {
        return GameFlow.opponentQueue != null;
    }

    private static boolean isTimerExpired() {
        return roundTimer <= 0;
    }

    /**
     * Returns the side with more hitPoints, or null on equal values. For example, 30 against 0
     * returns leftUnit, and a double knock-out at 0 against 0 returns null, which the phases treat
     * as a draw.
     */
    private static Actor getLeadingUnit() {
        if (leftUnit.hitPoints > rightUnit.hitPoints)
            return leftUnit;
        if (leftUnit.hitPoints < rightUnit.hitPoints)
            return rightUnit;
        else
            return null;
    }

    /**
     * Entry point for a match. It records the map, opponent and arena ids, clears per-match flags
     * and begins loading. The units themselves are created by later update calls.
     */
    public static void start(int map, int opponent, byte arena) {
        mapId = map;
        opponentId = opponent;
        arenaId = arena;
        exitRequested = false;
        sideSwapped = false;
        tickCount = 0;
        battleMode = 0;
        setState(1);
    }

    /**
     * Puts the music latches into their round-start state. introStarted is true, so the next
     * update in phases 0-2 plays the arena music once.
     */
    public static void resetFlags() {
        introStarted = true;
        introDone = false;
        introCueSent = false;
        pauseHeld = false;
        pauseLatched = false;
        hintShown = false;
        finishLatched = false;
        retryLatched = false;
    }

    /**
     * Per-frame driver. In state 2 it first sends music cues. It then advances loading, checks
     * cheats, simulates and aims the camera while time remains, pushes HUD values, applies phase
     * transitions and runs the tick work of the resulting phase. At the end it sends the cue pair
     * to Hud unless the phase is 14.
     */
    public static void update() {
        if (state == 2) {
            byte arena = ActorView.currentArena;
            int currentPhase = phase;
            // Music cues are skipped while GameScreen.getMode() is 2.
            if (GameScreen.getMode() != 2)
                switch (currentPhase) {
                case 0:
                case 1:
                case 2:
                    if (!introDone && !introStarted) {
                        introDone = true;
                        holdTimer = 0;
                    } else if (introDone && !introStarted) {
                        holdTimer += GameScreen.frameTime;
                    } else if (introStarted && !introCueSent) {
                        introCueSent = true;
                        Audio.playMusic((byte) ViewLayout.layouts[arena][10]);
                    }
                    break;

                case 3:
                    if (!pauseHeld) {
                        pauseHeld = true;
                        Audio.playMusic((byte) 15);
                    }
                    break;

                // On the first phase 4 frame after phase 3 set pauseHeld, mode 1 only latches
                // pauseLatched for phase 6. Any other mode plays music 11 once.
                case 4:
                    if (pauseHeld) {
                        pauseHeld = false;
                        if (battleMode == 1) {
                            if (!pauseLatched)
                                pauseLatched = true;
                        } else if (!retryLatched) {
                            retryLatched = true;
                            Audio.playMusic((byte) 11, true);
                        }
                    }
                    break;

                // In phase 6 a latch left by phase 4 becomes finishLatched with music 14.
                // Otherwise music 12 plays once, unless a finish or retry cue already played.
                case 6:
                    if (pauseLatched) {
                        pauseLatched = false;
                        finishLatched = true;
                        Audio.playMusic((byte) 14);
                    } else if (!hintShown && !finishLatched && !retryLatched) {
                        hintShown = true;
                        Audio.playMusic((byte) 12);
                    }
                    break;
                }
        }
        stateTimer += GameScreen.frameTime;
        switch (state) {
        case 1:
            // The battle is loaded in small steps, one per frame
            if (setupStep >= 1 && setupStep < 5) {
                // The first pass creates the left unit. Later passes update all actors and map its
                // loadPhase onto setupStep, so loading stays here until loadPhase reaches 4.
                if (leftUnit == null) {
                    leftUnit = Actor.create(mapId, -48, 0, 1, 0, GameScreen.getRound() == 1 ? 0 : 1, false, 0, true);
                    // The left unit starts with the score GameFlow carried over.
                    leftUnit.score = GameFlow.getCarriedScore();
                    ResourceArchive.clearCache();
                } else {
                    Actor.updateAll();
                    setupStep = 1 + leftUnit.loadPhase;
                }
            } else if (setupStep >= 5 && setupStep < 9) {
                if (rightUnit == null) {
                    // The right unit's controller argument is 0 in practice and 2 otherwise. Phase
                    // 7 skips the score screen for a leader whose controller is 2.
                    rightUnit = Actor.create(opponentId, 48, 0, -1, GameFlow.isPractice() ? 0 : 2, GameScreen.getRound() == 1 ? 0 : 1, false, 1, true);
                    if (GameFlow.isPractice())
                        lastOpponentHitPoints = rightUnit.hitPoints;
                    ResourceArchive.clearCache();
                } else {
                    Actor.updateAll();
                    setupStep = 5 + rightUnit.loadPhase;
                }
            } else {
            switch (setupStep) {
            // Stage 0 loads resources 2 and 3, resets the actor pool, sprites, events, camera and
            // rule counters, and in a queued run loads the leave effect and highlight text.
            case 0:
                GameScreen.loadResource((byte) 2);
                GameScreen.loadResource((byte) 3);
                if (!GameFlow.isPractice()) {
                    Session.setActive(true);
                    Statistics.clear();
                }
                Actor.initPool();
                Sprite.initialize();
                Events.reset();
                CameraController.reset();
                Rules.levelDone = false;
                Rules.phaseTimer = 0;
                Rules.cutscenePhase = 0;
                GameMenu.loadIntroResources();
                if (hasTargets()) {
                    Effects.loadLeaveArt();
                    highlightLabel = AppHost.getText(114, null);
                }
                roundCount = 0;
                setupStep++;
                ResourceArchive.clearCache();
                break;

            // Stage 9 loads the arena. Stages 10 to 20 only advance, one per frame.
            case 9:
                ActorView.loadArena(arenaId);
                setupStep++;
                ResourceArchive.clearCache();
                break;

            case 10:
                setupStep++;
                break;

            case 11:
                setupStep++;
                break;

            case 12:
                setupStep++;
                break;

            case 13:
                setupStep++;
                break;

            case 14:
                setupStep++;
                break;

            case 15:
                setupStep++;
                break;

            case 16:
                setupStep++;
                break;

            case 17:
                setupStep++;
                break;

            case 18:
                setupStep++;
                break;

            case 19:
                setupStep++;
                break;

            case 20:
                setupStep++;
                break;

            case 21:
                Effects.clearScene();
                Effects.loadFightArt();
                setupStep++;
                ResourceArchive.clearCache();
                break;

            case 22:
                // The HUD starts with the two units' labels and a 99 shown in its timer.
                HudRenderer.init(GameScreen.viewX, 0, GameScreen.fullWidth, GameScreen.bottomLimit, leftUnit.label, rightUnit.label, 99);
                ResourceArchive.clearCache();
                setupStep++;
                break;

            // Both kinds' load events run and their first art loads before the match begins.
            case 23:
                Rules.handleLoadEvent(leftUnit.kind);
                Sprite.loadArt(leftUnit.frameTimes[0]);
                Rules.handleLoadEvent(rightUnit.kind);
                Sprite.loadArt(rightUnit.frameTimes[0]);
                setupStep++;
                break;
            }
            }
            // 24 is the final stage. render divides the progress bar by the same 24.
            if (setupStep == 24) {
                ResourceArchive.clearCache();
                setState(2);
            }
            break;
        }
        noticeTimer -= GameScreen.frameTime;
        // Debug cheats, matched against the player's input history
        if (GameScreen.cheatsEnabled && leftUnit != null && leftUnit.inputHistory != null) {
            // God mode restores hitPoints before any cheat sequence is checked.
            if (godModeLeft)
                leftUnit.hitPoints = 100;
            if (godModeRight && rightUnit != null)
                rightUnit.hitPoints = 100;
            int nextMap = mapId;
            int nextOpponent = opponentId;
            byte nextArena = arenaId;
            boolean restart = false;
            Actor player = leftUnit;
            // Each matching sequence runs its action, clears the input history so it cannot match
            // again, and shows its name for 3500 ms, with ON or OFF added for toggles.
            for (int cheat = 0; cheat < CheatTables.CHEAT_SEQUENCES.length; cheat++) {
                if (player.matchesInput(CheatTables.CHEAT_SEQUENCES[cheat])) {
                    boolean isToggle = false;
                    boolean toggledOn = false;
                    switch (cheat) {
                    // Sequences 0 and 1 knock out one side and put the match back in phase 2, so
                    // the normal knock-out checks pick it up.
                    case 0:
                        leftUnit.hitPoints = 0;
                        leftUnit.changeState(13);
                        leftUnit.stats[1] = 0;
                        setPhase(2);
                        rightUnit.changeState(0);
                        godModeLeft = false;
                        break;

                    case 1:
                        rightUnit.hitPoints = 0;
                        rightUnit.changeState(13);
                        rightUnit.stats[1] = 0;
                        setPhase(2);
                        leftUnit.changeState(0);
                        godModeRight = false;
                        break;

                    case 8:
                        // Map and opponent ids cycle through 0 to 5, so 5 wraps to 0. The arena
                        // cycles through every entry of ViewLayout.layouts.
                        nextMap = (nextMap + 1) % 6;
                        restart = true;
                        break;

                    case 9:
                        nextOpponent = (nextOpponent + 1) % 6;
                        restart = true;
                        break;

                    case 10:
                        nextArena = (byte)((nextArena + 1) % ViewLayout.layouts.length);
                        restart = true;
                        break;

                    case 6:
                        // Switches the right unit between controller 0 and 2. The notice shows ON
                        // when it becomes 2.
                        rightUnit.setController(rightUnit.controller != 0 ? 0 : 2);
                        isToggle = true;
                        toggledOn = rightUnit.controller == 2;
                        break;

                    case 5:
                        // An empty timer sends phase 2 to phase 11 on the same frame.
                        roundTimer = 0;
                        break;

                    case 2:
                        finishExtension = !finishExtension;
                        isToggle = true;
                        toggledOn = finishExtension;
                        break;

                    case 3:
                        godModeLeft = !godModeLeft;
                        isToggle = true;
                        toggledOn = godModeLeft;
                        break;

                    case 4:
                        godModeRight = !godModeRight;
                        isToggle = true;
                        toggledOn = godModeRight;
                        break;

                    case 7:
                        leftUnit.score += 0x186a0;
                        break;
                    }
                    player.resetInput();
                    String noticeText = CheatTables.CHEAT_NAMES[cheat];
                    if (isToggle)
                        noticeText += " - " + (toggledOn ? "ON" : "OFF");
                    notice = new CompactText(noticeText);
                    noticeTimer = 3500;
                }
                // A restart tears the match down and starts it again with the new ids. Returning
                // skips the rest of this frame, whose units are gone.
                if (restart) {
                    resetBattle();
                    start(nextMap, nextOpponent, nextArena);
                    return;
                }
            }
        }
        if (exitRequested)
            resetBattle();
        // Simulation runs only in state 2 while time remains, so the fighters freeze once
        // roundTimer reaches 0.
        if (state == 2 && !isTimerExpired()) {
            CameraController.update();
            Events.beginFrame();
            Actor.updateAll();
            Events.update();
            Sprite.updateAll();
            Effects.update();
            Events.endFrame();
            // Each frame the units are turned to face each other.
            if (leftUnit.getX() < rightUnit.getX()) {
                leftUnit.setFacing(1);
                rightUnit.setFacing(-1);
            } else {
                leftUnit.setFacing(-1);
                rightUnit.setFacing(1);
            }
            // The camera aims at the midpoint of the two units by default.
            int focusX = leftUnit.getX() + (rightUnit.getX() - leftUnit.getX()) / 2;
            int focusY = (rightUnit.getY() + leftUnit.getY()) / 2;
            Actor grabbed = null;
            // When either unit is in state 18, the camera centres on the other one.
            if (leftUnit.state == 18)
                grabbed = leftUnit;
            else if (rightUnit.state == 18)
                grabbed = rightUnit;
            if (grabbed != null) {
                Actor other = getOtherUnit(grabbed);
                focusX = other.getX();
                focusY = other.getY();
            }
            boolean follow = false;
            // With one side knocked down, the camera centres on the standing one. With both down
            // it does not follow. The vertical focus is lifted by half the view height minus
            // arenaBottom.
            if (battleRunning)
                if (!leftUnit.isKnockedDown() && !rightUnit.isKnockedDown()) {
                    focusY -= GameScreen.viewHeight / 2 - ActorView.arenaBottom;
                    follow = true;
                } else if (!leftUnit.isKnockedDown() && rightUnit.isKnockedDown()) {
                    focusX = leftUnit.getX();
                    focusY -= GameScreen.viewHeight / 2 - ActorView.arenaBottom;
                    follow = true;
                } else if (leftUnit.isKnockedDown() && !rightUnit.isKnockedDown()) {
                    focusX = rightUnit.getX();
                    focusY -= GameScreen.viewHeight / 2 - ActorView.arenaBottom;
                    follow = true;
                }
            if (follow)
                CameraController.setCamera(focusX, focusY, false);
        }
        if (state == 2) {
            // Energy is shifted right by 8 for the HUD, so 25600 shows as 100, and the timer is
            // shown in whole seconds.
            HudRenderer.setLayout(leftUnit.hitPoints, rightUnit.hitPoints, leftUnit.energy >> 8, rightUnit.energy >> 8, leftWins, rightWins, roundTimer / 1000, GameFlow.getDisplayedScore());
            HudRenderer.setLabels(leftUnit.label, rightUnit.label);
            GameFlow.setScore(leftUnit.score);
            HudRenderer.update();
            phaseTimer += GameScreen.frameTime;
            // The leader is taken once, before transitions, and the tick work below uses the same
            // value.
            Actor leader = getLeadingUnit();
            switch (phase) {
            case 0:
                // Phase 0 moves on once phaseTimer runs more than 2500 ahead of
                // Audio.getPlayTicks(), or at once in practice.
                if (phaseTimer - Audio.getPlayTicks() > 2500 || GameFlow.isPractice()) {
                    Audio.resetPlayTicks();
                    setPhase(1);
                }
                break;

            case 1:
                if (phaseTimer >= 1500)
                    setPhase(2);
                break;

            case 2:
                // Running out of time takes priority over a knock-out on the same frame.
                if (isTimerExpired()) {
                    setPhase(11);
                    break;
                }
                if (leftUnit.hitPoints <= 0 || rightUnit.hitPoints <= 0) {
                    // When the right unit falls and more queued opponents remain, the next one
                    // comes in instead of the round ending. For example, with a queue of 3 and
                    // tickCount 1, 1 < 2 holds.
                    if (rightUnit.hitPoints <= 0 && hasTargets() && hasTargets() && tickCount < GameFlow.opponentQueue.length - 1) {
                        setPhase(13);
                        break;
                    }
                    // A double knock-out leaves no leader: a draw, as when time runs out.
                    if (getLeadingUnit() == null) {
                        setPhase(12);
                        break;
                    }
                    // Practice offers a finishing move whenever the right unit is dead. Otherwise
                    // it goes to a side with at least one win whose opponent is dead. Map id 5
                    // never gets one, and outside practice neither does opponent id 5.
                    boolean finishMove;
                    if (GameFlow.isPractice())
                        finishMove = mapId != 5 && rightUnit.isDead();
                    else
                        finishMove = mapId != 5 && opponentId != 5 && (leftWins > 0 && rightUnit.isDead() || rightWins > 0 && leftUnit.isDead());
                    if (finishMove) {
                        Rules.levelDone = false;
                        setPhase(3);
                    } else if (getLeadingUnit() == leftUnit && leftWins >= 1 && getOtherUnit(getLeadingUnit()).kind == 5 && GameFlow.isFinalRound())
                        setPhase(5);
                    else
                        setPhase(6);
                }
                break;

            case 6:
                if (phaseTimer - Audio.getPlayTicks() > 1500) {
                    Audio.resetPlayTicks();
                    setPhase(7);
                }
                break;

            case 7:
                // Practice, or a leader with controller 2, skips the phase 8 score screen.
                if (phaseTimer - Audio.getPlayTicks() > 1000)
                    if (GameFlow.isPractice() || getLeadingUnit().getController() == 2)
                        chooseRestartPhase();
                    else
                        setPhase(8);
                break;

            case 8:
                if (phaseTimer - Audio.getPlayTicks() > 2000) {
                    Audio.resetPlayTicks();
                    chooseRestartPhase();
                }
                break;

            case 4:
                // Phase 4 holds until Rules.levelDone is set elsewhere.
                if (Rules.levelDone)
                    setPhase(6);
                break;

            case 3:
                // With a stage and a selected index that are both non-zero, the wait is 3500 ms;
                // otherwise it is 7000 ms. finishExtension blocks the timeout, and the wait can also end
                // early once both sides have been hit with a pending target set.
                int waitTime = 3500 * (GameScreen.getStage() != 0 && GameFlow.selectedRow != 0 ? 1 : 2);
                // A unit entering state 28 or 33 marks which finisher was used, so later phases
                // show the matching screen.
                boolean firstFinisher = leftUnit.state == 28 || rightUnit.state == 28;
                if (firstFinisher) {
                    battleMode = 1;
                    setPhase(4);
                } else {
                    boolean secondFinisher = leftUnit.state == 33 || rightUnit.state == 33;
                    if (secondFinisher) {
                        battleMode = 2;
                        setPhase(4);
                    } else if (phaseTimer - Audio.getPlayTicks() >= waitTime && !finishExtension || pendingTarget != null && leftHit && rightHit) {
                        Audio.resetPlayTicks();
                        // A loser still in state 22 is moved to state 12 and set moving before the
                        // result is shown.
                        Actor loser = getOtherUnit(leader);
                        if (loser.state == 22) {
                            loser.changeState(12);
                            loser.moving = true;
                        }
                        setPhase(6);
                    }
                }
                break;

            case 9:
                // Phases 9 and 10 each hold for 3500 before the match continues.
                if (phaseTimer - Audio.getPlayTicks() > 3500) {
                    Audio.resetPlayTicks();
                    routeAfterDefeat();
                }
                break;

            case 10:
                if (phaseTimer - Audio.getPlayTicks() > 3500) {
                    Audio.resetPlayTicks();
                    routeAfterDefeat();
                }
                break;

            case 13:
                // The swap ends when the new right unit reaches phase 2. Its opponent events and
                // art load, it enters state 6 and fighting resumes.
                if (rightUnit.phase == 2) {
                    Rules.handleLoadEvent(opponentId);
                    Sprite.loadArt(rightUnit.frameTimes[0]);
                    ResourceArchive.clearCache();
                    rightUnit.changeState(6);
                    setPhase(2);
                }
                break;

            case 5:
                // The left soft key skips the rest of the boss sequence.
                if (InputFlags.leftSoftPressed)
                    setPhase(15);
                bossTimer += GameScreen.frameTime;
                // Step 0 waits for the right unit to land after its frame ends, or to reach state
                // 22 or 102. Step 1 waits 500 ms, then plays a sound and vibrates. Step 2 runs the
                // effect for 2000 ms. Step 4 plays boss frames up to the second-to-last one. Steps
                // 5 to 9 each wait 1000 ms, and step 10 waits 3000 ms before phase 15.
                switch (bossStep) {
                case 0:
                    if (rightUnit.isFrameDone() && rightUnit.onGround || rightUnit.state == 22 || rightUnit.state == 102) {
                        bossStep++;
                        bossTimer = 0;
                    }
                    break;

                case 1:
                    if (bossTimer > 500) {
                        Audio.playSound((byte) 47);
                        GameScreen.vibrate(2000);
                        bossStep++;
                        bossTimer = 0;
                        bossEffectFrame = 1;
                    }
                    break;

                case 2:
                    if (bossTimer > 2000) {
                        bossStep++;
                        bossEffectFrame = bossEffectSprite.makeCursorBefore(0);
                    }
                    break;

                case 3:
                    bossFrame = 1;
                    bossStep++;
                    break;

                case 4:
                    if (FrameSet.unpackIndex(bossFrame) == bossSprite.getFrameCount() - 2) {
                        bossStep++;
                        bossTimer = 0;
                    }
                    break;

                case 5:
                    if (bossTimer > 1000) {
                        bossStep++;
                        bossTimer = 0;
                    }
                    break;

                case 6:
                    if (bossTimer > 1000) {
                        bossStep++;
                        bossTimer = 0;
                    }
                    break;

                case 7:
                    if (bossTimer > 1000) {
                        bossStep++;
                        bossTimer = 0;
                    }
                    break;

                case 8:
                    if (bossTimer > 1000) {
                        bossStep++;
                        bossTimer = 0;
                    }
                    break;

                case 9:
                    if (bossTimer > 1000) {
                        bossStep++;
                        bossTimer = 0;
                    }
                    break;

                case 10:
                    if (bossTimer > 3000)
                        setPhase(15);
                    break;
                }
                break;

            case 11:
                // After 1500 ms of time-up, a leader goes to the result and a tie goes to the draw
                // screen.
                if (phaseTimer > 1500)
                    if (leader != null)
                        setPhase(6);
                    else
                        setPhase(12);
                break;

            case 12:
                // Same rule as routeAfterDefeat, except that practice is not checked here.
                if (phaseTimer >= 1500)
                    if (leftWins == 2 || rightWins == 2)
                        setPhase(15);
                    else
                        setPhase(0);
                break;

            case 14:
                // End screen: the left soft key returns GameFlow to state 3, and the right soft
                // key requests exit.
                Hud.set((byte) 1, (byte) 2);
                if (InputFlags.leftSoftPressed) {
                    Rules.levelDone = false;
                    GameFlow.setState(3);
                } else if (InputFlags.rightSoftPressed)
                    exitRequested = true;
                break;

            case 15:
                // The match ends outright when isFinished holds; otherwise the end screen is
                // offered.
                if (isFinished())
                    exitRequested = true;
                else
                    setPhase(14);
                break;
            }
            // The tick work runs after any transition above, so it acts on the phase just entered.
            switch (phase) {
            case 0:
                // During the intro the fighters are held at their start positions.
                leftUnit.setPosition(-48, 0);
                rightUnit.setPosition(48, 0);
                CameraController.update();
                Events.settle();
                break;

            case 2:
                // Training mode refills the opponent after it has been left alone for a while
                if (GameFlow.isPractice()) {
                    if (lastOpponentHitPoints != rightUnit.hitPoints) {
                        lastOpponentHitPoints = rightUnit.hitPoints;
                        idleTimer = 0;
                    }
                    idleTimer += GameScreen.frameTime;
                    if (idleTimer > 3500) {
                        idleTimer = 0;
                        rightUnit.hitPoints = 100;
                        lastOpponentHitPoints = rightUnit.hitPoints;
                    }
                }
                // The round clock never runs in practice.
                if (!GameFlow.isPractice())
                    roundTimer -= GameScreen.frameTime;
                // For each side, four or more hits, or four or more clean hits, launch the
                // opponent unless it is already in state 21, 26 or 30. Only cleanHits is cleared
                // here.
                int side = 0;
                do {
                    if (side >= 2)
                        break;
                    Actor unit = side != 0 ? rightUnit : leftUnit;
                    if (unit.hits >= 4 && getOtherUnit(unit).state != 21 && getOtherUnit(unit).state != 26 && getOtherUnit(unit).state != 30) {
                        Rules.launchEntity(getOtherUnit(unit));
                    }
                    if (unit.cleanHits >= 4 && getOtherUnit(unit).state != 21 && getOtherUnit(unit).state != 26 && getOtherUnit(unit).state != 30) {
                        Rules.launchEntity(getOtherUnit(unit));
                        unit.cleanHits = 0;
                    }
                    side++;
                } while (true);
                break;

            case 6:
            case 7:
                // While time remains, the leader moves into state 20 from states 0, 1, 3 or 16.
                if (leader.state != 20) {
                    if (leader.state == 0 || leader.state == 3 || leader.state == 1 || leader.state == 16)
                        if (!isTimerExpired())
                            leader.changeState(20);
                }
                break;

            case 9:
                tileCursor = tileLoader.advanceCursor(tileCursor, GameScreen.frameTime);
                break;

            case 10:
                tileCursorB = tileLoaderB.advanceCursor(tileCursorB, GameScreen.frameTime);
                break;

            case 13:
                // Once the leaving unit reaches phase 0, the next queued kind spawns at the event
                // spawn point on the side the left unit faces, and turned toward it. Event
                // positions are shifted right by 8.
                if (rightUnit.phase == 0 && phaseTimer >= 0) {
                    int nextKind = GameFlow.getQueuedOpponent(tickCount);
                    int spawnX = leftUnit.facing != 1 ? Events.spawnLeftX >> 8 : Events.spawnRightX >> 8;
                    int spawnY = Events.spawnY >> 8;
                    int facing = -leftUnit.facing;
                    Audio.playSound(Assets.soundIds[nextKind]);
                    rightUnit = Actor.create(nextKind, spawnX, spawnY, facing, 2, 0, true, 1, true);
                    opponentId = nextKind;
                    ResourceArchive.clearCache();
                }
                break;

            case 5:
                // The camera tracks the right unit until the sequence starts, then recentres at
                // the origin.
                if (bossStep < 1)
                    CameraController.setTarget(rightUnit.getX(), 0);
                else
                    CameraController.setCamera(0, 0, true);
                // The screen shakes through steps 0 to 6.
                if (bossStep < 7)
                    CameraController.shakeTime = 300;
                // Steps 0 and 5 flicker the white flash every frame, steps 1, 6 and 7 hold it on,
                // and steps 2, 4 and 8 turn it off.
                switch (bossStep) {
                case 0:
                case 5:
                    flashOn = !flashOn;
                    break;

                case 7:
                case 1:
                    flashOn = true;
                    break;

                case 2:
                    flashOn = false;
                    bossEffectFrame = bossEffectSprite.advanceCursor(bossEffectFrame, GameScreen.frameTime);
                    break;

                case 4:
                    flashOn = false;
                    bossFrame = bossSprite.advanceCursor(bossFrame, GameScreen.frameTime);
                    break;

                case 6:
                    flashOn = true;
                    bossFrame = bossSprite.advanceCursor(bossFrame, GameScreen.frameTime);
                    break;

                case 8:
                    flashOn = false;
                    break;
                }
                break;
            }
            // pendingTarget lasts only one frame.
            pendingTarget = null;
        }
        if (phase != 14)
            Hud.set(cueA, cueB);
    }

    /**
     * True only while the match runs, GameFlow is in state 3, no pause or help menu is open, and
     * the phase is neither the boss sequence nor the end screen.
     */
    public static boolean isPlayerTurn() {
        return state == 2 && GameFlow.gameState == 3 && !GameFlow.isPauseMenuOpen() && phase != 5 && phase != 14 && !GameFlow.isHelpOpen();
    }

    /**
     * Draws the loading progress in state 1, or the match in state 2. The arena and fighters are
     * drawn except in phases 14 and 15 and early phase 0, then the phase's text, and finally any
     * cheat notice on top.
     */
    public static void render(Canvas2 canvas) {
        if (state == 1) {
            int top = GameScreen.screenHeight / 2 - 3;
            int width = GameScreen.screenWidth - 6;
            // The bar shows setupStep + 1 of 24 stages, so step 11 fills half.
            drawProgressBar(canvas, setupStep, 24, 3, top, width, 6);
        } else if (state == 2) {
            GameScreen.paintViewport();
            if (phase != 15) {
                // In phase 0 the scene appears only after 300 ms and once the right unit's phase
                // is 2.
                if (phase != 14 && (phase != 0 || phaseTimer > 300 && rightUnit.phase == 2)) {
                    // The background colour comes from column 7 plus the arena variant in the
                    // layout table.
                    canvas.setColor(ViewLayout.layouts[ActorView.currentArena][7 + ActorView.getVariant()]);
                    canvas.fillRect(GameScreen.viewX, GameScreen.viewY, GameScreen.viewWidth, GameScreen.viewHeight);
                    ActorView.draw();
                    // Phase 5 skips the normal scene and draws its own below.
                    if (phase != 5) {
                        if (leftUnit != null && leftUnit.isActive())
                            Rules.drawShadow(leftUnit);
                        if (rightUnit != null && rightUnit.isActive())
                            Rules.drawShadow(rightUnit);
                        Effects.drawBack();
                        if (selectedUnit == leftUnit) {
                            if (rightUnit != null && rightUnit.isActive())
                                rightUnit.render(canvas);
                            if (leftUnit != null && leftUnit.isActive())
                                leftUnit.render(canvas);
                        } else {
                            if (leftUnit != null && leftUnit.isActive())
                                leftUnit.render(canvas);
                            if (rightUnit != null && rightUnit.isActive())
                                rightUnit.render(canvas);
                        }
                        if (Sprite.instances == null)
                            Sprite.initialize();
                        for (int index = 0; index < Sprite.instances.length; index++)
                            if (Sprite.instances[index].status == 2) {
                                Sprite sprite = Sprite.instances[index];
                                // Sprite positions are shifted right by 8 into pixels, then offset
                                // by the camera.
                                int screenX = (sprite.position[0] >> 8) - (CameraController.viewLeft - GameScreen.viewX);
                                int screenY = (sprite.position[1] >> 8) - CameraController.getScreenY();
                                FrameSet frameSet = sprite.currentFrame();
                                AudioDecoder sheet = Sprite.layers[sprite.type];
                                // Blinks when type is 0 and mode is 2
                                sprite.flagged = !sprite.flagged;
                                if (sprite.type != 0 || sprite.mode != 2 || sprite.flagged)
                                    if (sheet != null && frameSet != null)
                                        frameSet.drawFrames(sprite.progress, sheet, screenX, screenY, sprite.direction != 1 ? 4 : 0);
                            }
                        Effects.drawFront();
                        Rules.drawOverlays();
                        GameScreen.paintFullScreen();
                        HudRenderer.paint(canvas);
                    }
                }
                switch (phase) {
                case 0:
                    if (phaseTimer > 300 && !GameFlow.isPractice()) {
                        GameScreen.drawResource((byte) 1);
                        MediaRouter.drawText(roundLabel, GameScreen.centerX, HudRenderer.getTotalHeight(), 17);
                        if (hasTargets()) {
                            GameScreen.drawResource((byte) 1);
                            // The highlight text sits one line above the smaller of the screen
                            // height minus the Hud height and bottomLimit.
                            MediaRouter.drawText(highlightLabel, GameScreen.centerX, Math.min(GameScreen.screenHeight - Hud.getHeight(), GameScreen.bottomLimit) - MediaRouter.getLineHeight(), 17);
                        }
                    }
                    leftUnit.setPosition(-48, 0);
                    rightUnit.setPosition(48, 0);
                    break;

                case 1:
                    // Resource 2 or 3 is drawn depending on GameScreen.blinkFlag.
                    GameScreen.drawResource(GameScreen.blinkFlag ? (byte) 2 : (byte) 3);
                    MediaRouter.drawText(fightLabel, GameScreen.centerX, HudRenderer.getTotalHeight(), 17);
                    break;

                case 3:
                    GameScreen.drawResource(GameScreen.blinkFlag ? (byte) 2 : (byte) 3);
                    MediaRouter.drawText(victoryLabel, GameScreen.centerX, HudRenderer.getTotalHeight(), 17);
                    break;

                case 5:
                    if (flashOn) {
                        canvas.setColor(0xffffff);
                        canvas.fillRect(GameScreen.viewX, GameScreen.viewY, GameScreen.viewWidth, GameScreen.viewHeight);
                    }
                    switch (bossStep) {
                    case 0:
                        rightUnit.render(canvas);
                        break;

                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        // The effect frames are drawn from the right unit's sprite sheet at the
                        // camera offset, and the boss frames join them from step 4.
                        bossEffectSprite.drawFrames(bossEffectFrame, rightUnit.sprite, -(CameraController.viewLeft - GameScreen.viewX), -CameraController.getScreenY(), 0);
                        if (bossStep >= 4)
                            bossSprite.drawFrames(bossFrame, bossImage, -(CameraController.viewLeft - GameScreen.viewX), -CameraController.getScreenY(), 0);
                        break;

                    case 8:
                    case 9:
                    case 10:
                        GameScreen.drawResource((byte) 1);
                        // Text stacks down from the HUD. Two lines follow the title, and
                        // introLines[0] + 1 lines follow the intro, so 3 wrapped lines move it 4
                        // lines down.
                        int textY = HudRenderer.getTotalHeight();
                        MediaRouter.drawText(titleLabel, GameScreen.centerX, textY, 17);
                        textY += 2 * MediaRouter.getLineHeight();
                        if (bossStep >= 9) {
                            MediaRouter.drawTextLines(introLabel, introLines, 1, introLines[0], GameScreen.centerX, textY, 17);
                            textY += (introLines[0] + 1) * MediaRouter.getLineHeight();
                        }
                        if (bossStep == 10)
                            MediaRouter.drawTextLines(outroLabel, outroLines, 1, outroLines[0], GameScreen.centerX, textY, 17);
                        break;
                    }
                    break;

                case 6:
                case 7:
                    GameScreen.drawResource((byte) 1);
                    MediaRouter.drawText(titleLabel, GameScreen.centerX, HudRenderer.getTotalHeight(), 17);
                    break;

                case 8:
                    GameScreen.drawResource((byte) 1);
                    int bonusY = HudRenderer.getTotalHeight();
                    MediaRouter.drawText(rewardLabel, GameScreen.centerX, bonusY, 17);
                    bonusY += MediaRouter.getLineHeight();
                    MediaRouter.drawText(rewardAmountLabel, GameScreen.centerX, bonusY, 17);
                    // The time bonus appears 1000 ms after the reward.
                    if (phaseTimer > 1000) {
                        bonusY += MediaRouter.getLineHeight();
                        MediaRouter.drawText(bonusLabel, GameScreen.centerX, bonusY, 17);
                        bonusY += MediaRouter.getLineHeight();
                        MediaRouter.drawText(bonusAmountLabel, GameScreen.centerX, bonusY, 17);
                    }
                    break;

                case 9:
                    GameScreen.drawResource((byte) 1);
                    int scoreY = HudRenderer.getTotalHeight() + tileHeight;
                    if (!GameFlow.isPractice()) {
                        MediaRouter.drawText(scoreLabel, GameScreen.centerX, scoreY, 17);
                        scoreY += MediaRouter.getLineHeight();
                        MediaRouter.drawText(scoreValueLabel, GameScreen.centerX, scoreY, 17);
                    }
                    break;

                case 10:
                    GameScreen.drawResource((byte) 1);
                    int timeY = HudRenderer.getTotalHeight();
                    // The time labels start 48 below the HUD.
                    timeY += 30;
                    timeY += 18;
                    if (!GameFlow.isPractice()) {
                        MediaRouter.drawText(timeLabel, GameScreen.centerX, timeY, 17);
                        timeY += MediaRouter.getLineHeight();
                        MediaRouter.drawText(timeValueLabel, GameScreen.centerX, timeY, 17);
                    }
                    break;

                case 11:
                    GameScreen.drawResource((byte) 1);
                    MediaRouter.drawText(timeUpLabel, GameScreen.centerX, HudRenderer.getTotalHeight(), 17);
                    break;

                case 12:
                    GameScreen.drawResource((byte) 1);
                    MediaRouter.drawText(defeatLabel, GameScreen.centerX, HudRenderer.getTotalHeight(), 17);
                    break;

                case 14:
                    GameScreen.drawResource((byte) 1);
                    // The end label is centred on the screen and raised by the Hud height.
                    MediaRouter.drawText(endLabel, GameScreen.screenWidth / 2, GameScreen.screenHeight / 2 - Hud.getHeight(), 17);
                    break;
                }
            }
            GameScreen.paintFullScreen();
        }
        if (noticeTimer > 0) {
            GameScreen.drawResource((byte) 1);
            // The notice is drawn 24 below the HUD in any state.
            MediaRouter.drawText(notice, GameScreen.centerX, HudRenderer.getTotalHeight() + 24, 17);
        }
    }

    /**
     * Stops audio and drops the units, sprites, effects, HUD and rule resources the match loaded,
     * so start can load everything again. state and phase are left as they are; start sets state 1
     * again.
     */
    public static void resetBattle() {
        Audio.stopAll();
        leftUnit = null;
        rightUnit = null;
        selectedUnit = null;
        bossImage = null;
        Actor.clearPool();
        ActorView.release();
        Effects.release();
        Effects.clear();
        Events.clear();
        Sprite.instances = null;
        Sprite.layers = null;
        Sprite.frames = null;
        clearImages();
        HudRenderer.releaseResources();
        GameScreen.clearResource((byte) 2);
        GameScreen.clearResource((byte) 3);
        GameMenu.releaseIntroResources();
        Rules.clearSpriteRefs();
        Rules.cursorActive = false;
        Rules.shadowTexture = null;
        Rules.shadowSprite = null;
        CameraController.shakeTime = 0;
        Rules.ballSprite = null;
        Rules.titleSprite = null;
        Rules.ballTexture = null;
        Rules.titleTexture = null;
        GameScreen.clearResource((byte) 1);
    }

    /**
     * Fills width * (step + 1) / steps, capped at width. For example, width 234, step 11 and steps
     * 24 give 234 * 12 / 24 = 117. Background, fill and outline are drawn at x 3 with height 6.
     */
    public static void drawProgressBar(Canvas2 canvas, int step, int steps,
            int left, int top, int width, int height) {
        int filled = Math.min(width * (step + 1) / steps, width);
        canvas.setColor(6689058);
        canvas.fillRect(3, top, width, 6);
        canvas.setColor(16729088);
        canvas.fillRect(3, top, filled, 6);
        canvas.setColor(249700927);
        canvas.drawRect(3, top, width, 6);
    }

    public static Actor findTarget(Actor attacker) {
        Actor target = getOtherUnit(attacker);
        // Within 36 of wallLeft while facing right, or within 36 of wallRight while facing left, counts
        // as being at an edge.
        boolean atEdge = attacker.getX() < ActorView.wallLeft + 36 && attacker.facing == 1 || attacker.getX() > ActorView.wallRight - 36 && attacker.facing == -1;
        // Returns the other unit only when the attacker is not at an edge, the units are at most
        // 48 apart, and both pass their own idle checks. Otherwise it returns null.
        if (!atEdge && unitDistance() <= 48 && attacker.isIdleLong()
                && target.isLongIdle())
            return target;
        else
            return null;
    }

    /**
     * Absolute horizontal distance between the two units. For example, x -48 and 48 give 96.
     */
    static int unitDistance() {
        int distance = rightUnit.getX() - leftUnit.getX();
        if (distance < 0)
            return -distance;
        else
            return distance;
    }

    /**
     * Returns null for any unit that is neither of the two fighters.
     */
    public static Actor getOtherUnit(Actor unit) {
        if (unit == leftUnit)
            return rightUnit;
        if (unit == rightUnit)
            return leftUnit;
        else
            return null;
    }

    /**
     * The match counts as finished when GameFlow.isPractice() is true, or when the left side has
     * exactly two wins and more wins than the right.
     */
    public static boolean isFinished() {
        if (GameFlow.isPractice())
            return true;
        else
            return leftWins == 2 && leftWins > rightWins;
    }

    /**
     * Increments hitStreak on the unit. resetUnitHits reads this field as a hit count that is
     * reported to the HUD.
     */
    public static void incrementHits(Actor unit) {
        unit.hitStreak++;
    }

    /**
     * Clears the unit's streak counters and marks that side as hit in this phase. A streak of two
     * or more reaches the HUD only while phase is 2; hitStreak and damageTaken are then zeroed on
     * every path.
     */
    public static void resetUnitHits(Actor unit) {
        unit.cleanHits = 0;
        unit.hits = 0;
        if (unit == leftUnit)
            leftHit = true;
        else if (unit == rightUnit)
            rightHit = true;
        // For example, a streak of 3 in phase 2 reports 3 hits and damageTaken in slot 0 when the
        // unit is rightUnit, and in slot 1 otherwise.
        if (unit.hitStreak >= 2) {
            if (phase == 2) {
                Actor other = unit != leftUnit ? leftUnit : rightUnit;
                HudRenderer.setSlot(other == leftUnit ? 0 : 1, unit.hitStreak, unit.damageTaken);
            } else {
                unit.hitStreak = 0;
                unit.damageTaken = 0;
            }
        }
        unit.hitStreak = 0;
        unit.damageTaken = 0;
    }

    /**
     * Clears both units' input only when both exist.
     */
    public static void refreshUnits() {
        if (leftUnit != null && rightUnit != null) {
            leftUnit.resetInput();
            rightUnit.resetInput();
        }
    }
}
