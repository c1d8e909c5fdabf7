/*
 * Runs the per-frame rules for battle actors and draws the overlays those rules drive.
 * updateEntity advances an actor's timers, runs its input or AI, and then passes it through two
 * switches on actor.state. The first switch picks the next state from timers, landing and
 * animation ends. The second applies that state's motion, spawns sprites, or steps a finishing
 * cutscene (states 28 and 33) through the shared cutscenePhase and phaseTimer counters. Cutscene
 * steps load assets into the static fields and set cursor and target flags, which drawOverlays
 * reads when drawing, and they set levelDone when the script ends. Smaller helpers choose AI
 * attacks, launch actors, load and release art by kind, scan the shared pool, and turn byte codes
 * into text.
 */
package unnamed;

import java.io.IOException;

public final class Rules extends Actor {

    /**
     * Loaded by loadBallAssets and handed to setMovement and startMovement in phases 2 and 8 of
     * the kind-4 cutscene. drawOverlays also uses its frame count to bound the target overlay.
     */
    static FrameSet ballTexture;
    /**
     * Sheet paired with ballTexture in the kind-4 cutscene; loaded without the processing step
     * that loadSheet applies.
     */
    static AudioDecoder ballSprite;
    /**
     * Cursor X captured on the first frame of the kind-3 cutscene's phase 4, used as the fixed
     * start of that phase's straight-line move.
     */
    private static int savedCursorX;
    /**
     * Loaded by handleLoadEvent(2) and cleared by clearSpriteRefs; drawOverlays draws kind-2
     * actors in state 26 with it.
     */
    private static AudioDecoder effectSprite;
    /**
     * Time spent in the current cutscenePhase, in the same units as GameScreen.frameTime. Only
     * cases 28 and 33 of updateEntity change it. They add frameTime when the phase is unchanged
     * and reset it to 0 when the phase moves on.
     */
    static int phaseTimer;
    /**
     * Loaded by loadTitleAssets and given to the other unit's setMovement in phase 6 of the
     * kind-0, kind-3 and kind-4 cutscenes.
     */
    static AudioDecoder titleSprite;
    /**
     * This class only ever sets it to true, at the last phase of each cutscene script. Once set,
     * the last phase keeps setting it on later frames.
     */
    public static boolean levelDone = false;
    /**
     * Set with targetEntity in phase 4 of the kind-4 cutscene and cleared in phases 5 and 6.
     * drawOverlays draws the target overlay only while it is true and cursorActive is false.
     */
    private static boolean hasTarget;
    /**
     * World-space cursor position written by the kind-3 cutscene. drawOverlays converts it to the
     * screen with the same viewLeft, viewX and getScreenY offsets that actors use.
     */
    private static int cursorX;
    private static int cursorY;
    /**
     * Actor drawn by drawOverlays while hasTarget is set; its frameState selects the overlay
     * frame.
     */
    private static Actor targetEntity;
    /**
     * Loaded by loadBallAssets; drawOverlays draws its frames at targetEntity using targetEntity's
     * frameState.
     */
    static FrameSet shadowTexture;
    /**
     * True only between phase 3 and phase 5 of the kind-3 cutscene. While true, drawOverlays draws
     * the cursor effect and skips the target overlay.
     */
    static boolean cursorActive = false;
    static AudioDecoder shadowSprite;
    static FrameSet titleTexture;
    /**
     * Paired with savedCursorX as the fixed start Y of the phase-4 cursor move.
     */
    private static int savedCursorY;
    /**
     * Frame set for kind-2 actors in state 26. updateEntity advances each such actor's jumpCount
     * through it as a frame cursor, and drawOverlays draws that same cursor.
     */
    private static FrameSet effectTexture;
    /**
     * cutscenePhase only ever increases in this class, through advancePhase. This class never sets
     * it back to 0.
     */
    static int cutscenePhase = 0;

    // Advances the cutscene phase counter.
    private static void advancePhase() {
        // The ends of cases 28 and 33 compare cutscenePhase with the value saved at their start.
        // So this increment also makes phaseTimer restart at 0 on the next phase's first frame.
        cutscenePhase++;
    }

    /**
     * Both loads sit in one try block, so if the sheet load throws, the frame set is not loaded
     * either. Both fields then keep what they held before. The IOException is dropped, and phase 6
     * of the cutscenes passes the fields to setMovement either way.
     */
    private static void loadTitleAssets() {
        try {
            titleSprite = ResourceArchive.loadSheetRaw(117440590, false);
            titleTexture = FrameSet.load(117440528, 0);
        } catch (IOException e) {
        }

    }

    /**
     * Encodes the groups at even indices only, 0, 2, 4 and so on, and joins them with ",". For
     * five groups it encodes groups[0], groups[2] and groups[4], giving three parts and two
     * commas. An empty array gives an empty result with no call to encodeBytes. A null group at an
     * even index makes codes.length in encodeBytes throw NullPointerException.
     */
    static java.lang.String joinByteCodes(byte[][] groups) {
        java.lang.String result = "";
        int index = 0;

        for(int count = groups.length; index < count; index += 2) {
            // The comma goes before every part except the first, so there is no trailing
            // separator.
            if (index > 0) {
                result = result + ",";
            }

            byte[] group = groups[index];
            result = result + encodeBytes(group);
        }

        return result;
    }

    /**
     * Each code becomes one symbol, and symbols are joined with "-". Codes 0 and 2 give the same
     * symbol. A code without a case gets no getText call, but its separator is still added.
     */
    public static java.lang.String encodeBytes(byte[] codes) {
        java.lang.String result = "";
        int index = 0;

        for(int count = codes.length; index < count; ++index) {
            if (index > 0) {
                result = result + "-";
            }

            // The buffer holds the text so far, separator included, before this code's symbol is
            // added. The symbol is then appended after the "-".
            StringBuffer buffer = new StringBuffer().append(result);
            // A fresh CompactText per code, so one code's symbol never carries into the next. For
            // codes without a case it stays as constructed.
            CompactText symbol = new CompactText("");
            switch (codes[index]) {
                case 0: AppHost.getText('_', symbol); break;
                case 1: AppHost.getText('a', symbol); break;
                case 2: AppHost.getText('_', symbol); break;
                case 3: AppHost.getText('c', symbol); break;
                case 7: AppHost.getText('W', symbol); break;
                case 8: AppHost.getText('[', symbol); break;
                case 9: AppHost.getText('Y', symbol); break;
                default:
            }
            // StringBuffer.append(Object) appends the symbol's toString result, so the text that
            // getText wrote is what reaches the result.
            result = buffer.append(symbol).toString();
        }

        return result;
    }

    /**
     * The shadow shrinks as the actor rises, since Y goes below 0 in the air. At Y 0, size is 0
     * and the ellipse is 48 wide and 8 high. At Y -60, size is -30, width is 18 and height is -30
     * / 8 + 8 = -3 + 8 = 5. Integer division truncates toward zero. The vertical position ignores
     * the actor's Y and stays at -4 below the screen Y offset, so the shadow sits on the ground
     * line.
     */
    public static void drawShadow(Actor actor) {
        int size = actor.getY() / 2;
        GameScreen.currentCanvas.setColor(657930);
        // The X position converts world X to screen X by subtracting viewLeft - viewX.
        // Subtracting size / 2 + 24 then centres the ellipse, whose width is size + 48.
        GameScreen.currentCanvas.fillEllipse(actor.getX() - (CameraController.viewLeft - GameScreen.viewX) - size / 2 - 24, -4 - CameraController.getScreenY(), size + 48, size / 8 + 8, 0, 360);
    }

    /**
     * Draws at most one of the cursor effect or the target overlay, the cursor first, and then an
     * effect frame for every pool entry in phase 2, kind 2 and state 26. Screen positions use the
     * same world-to-screen offsets as drawShadow.
     */
    public static void drawOverlays() {
        if (cursorActive) {
            Effects.effectFrames.drawFrames(1, Effects.effectImage, cursorX - (CameraController.viewLeft - GameScreen.viewX), cursorY - CameraController.getScreenY(), 0);
        } else if (hasTarget && ballTexture.getFrameCount() > FrameSet.unpackIndex(targetEntity.frameState)) {
            // This branch runs only when the frame index packed in targetEntity.frameState is
            // below ballTexture's frame count. An index past that count draws nothing, even though
            // shadowTexture is the set that gets drawn.
            shadowTexture.drawFrames(targetEntity.frameState, shadowSprite, targetEntity.getX() - (CameraController.viewLeft - GameScreen.viewX), targetEntity.getY() - CameraController.getScreenY(), 0);
        }

        int index = 0;

        for(int count = pool.length; index < count; ++index) {
            // This matches the actors whose jumpCount updateEntity advances through effectTexture
            // in the kind-2 branch of state 26, so each draws the frame it has reached. The last
            // argument is 0 when facing is 1 and 4 for any other facing.
            if (pool[index].phase == 2 && pool[index].kind == 2 && pool[index].state == 26) {
                Actor entity = pool[index];
                effectTexture.drawFrames(entity.jumpCount, effectSprite, entity.getX() - (CameraController.viewLeft - GameScreen.viewX), entity.getY() - CameraController.getScreenY(), entity.facing == 1 ? 0 : 4);
            }
        }

    }

    /**
     * All four loads share one try block. If a load throws, the fields set before it keep their
     * new values, and the ones after it keep their old values. The exception is dropped.
     * shadowSprite uses loadSheet, while the other sheet uses loadSheetRaw with false.
     */
    private static void loadBallAssets() {
        try {
            shadowSprite = ResourceArchive.loadSheet(117440596);
            ballSprite = ResourceArchive.loadSheetRaw(117440597, false);
            shadowTexture = FrameSet.load(117440542, 0);
            ballTexture = FrameSet.load(117440543, 0);
        } catch (IOException e) {
        }

    }

    /**
     * Counterpart of handleLoadEvent(2). handleStopEvent(2) calls it when a kind-2 unit's art is
     * released at the start of a cutscene.
     */
    public static void clearSpriteRefs() {
        effectTexture = null;
        effectSprite = null;
    }

    /**
     * Matches by reference. Every slot holding entity gets phase 0, and if nothing matches the
     * pool is unchanged.
     */
    public static void deactivateEntity(Actor entity) {
        int index = 0;

        for(int count = pool.length; index < count; ++index) {
            if (pool[index] == entity) {
                pool[index].phase = 0;
            }
        }

    }

    /**
     * AI choice for an actor that is idle or walking, states 0 to 3. For any other state the
     * switch does nothing. If the actor has just left state 24, 25 or 15, it goes straight to 26.
     * Otherwise the choice depends on the other unit's state and on BattleScreen.unitDistance.
     * When the other unit is in state 27 and fewer than 630 have passed, no branch runs and the
     * actor keeps its state. 630 is also the point where updateEntity moves a state-27 actor out
     * of 27.
     */
    public static void chooseAttackState(Actor actor) {
        Actor other = BattleScreen.getOtherUnit(actor);
        switch (actor.state) {
            case 0:
            case 1:
            case 2:
            case 3:
                if (actor.prevState != 24 && actor.prevState != 25 && actor.prevState != 15) {
                    // Against a unit in state 10, the actor backs off (state 2) during the first
                    // 200 of that state. After that it uses state 21 when closer than 48, and 26
                    // otherwise.
                    if (other.state == 10) {
                        if (other.stateTicks < 200) {
                            actor.changeState(2);
                        } else if (BattleScreen.unitDistance() < 48) {
                            actor.changeState(21);
                        } else {
                            actor.changeState(26);
                        }
                    } else if (other.state != 27 || other.stateTicks >= 630) {
                        // States 21 and 12 of the other unit lead to a coin flip between 21 and
                        // 26, through the else branch below.
                        if (other.state != 21 && other.state != 12) {
                            if (other.state == 9) {
                                if (other.prevState == 8) {
                                    actor.changeState(21);
                                } else {
                                    actor.changeState(26);
                                }
                            } else if (other.state == 6) {
                                actor.changeState(26);
                            } else if (BattleScreen.unitDistance() <= 48) {
                                int roll = RandomSource.randomInRange(0, 3);
                                switch (roll) {
                                    case 0: actor.changeState(4); break;
                                    case 1: actor.changeState(5); break;
                                    case 2: actor.changeState(21); break;
                                    case 3: actor.changeState(26); break;
                                }
                            } else if (other.state == 1) {
                                actor.changeState(2);
                            } else {
                                actor.changeState(1);
                            }
                        } else {
                            actor.changeState(RandomSource.randomInRange(0, 1) == 0 ? 21 : 26);
                        }
                    }
                } else {
                    actor.changeState(26);
                }
            default:
        }
    }

    /**
     * Called once per actor per frame. The order is fixed: timers and counters first, then input
     * or AI, which may call changeState, then the transition switch, then the behaviour switch,
     * and last the facing update. Because transitions run first, a state entered this frame
     * already gets its behaviour on this same frame. stateTicks, chaseCounter, waitTimer and
     * idleCounter all grow by GameScreen.frameTime, so every threshold below is in those units.
     */
    protected static void updateEntity(Actor actor) {
        actor.stateTicks += GameScreen.frameTime;
        actor.regenerateEnergy();
        actor.tickCounter();
        actor.chaseCounter += GameScreen.frameTime;
        actor.waitTimer += GameScreen.frameTime;
        // A guarding actor has its hit tally in BattleScreen reset on every frame it guards.
        if (actor.isGuarding(false)) {
            BattleScreen.resetUnitHits(actor);
        }

        actor.idleCounter += GameScreen.frameTime;
        actor.recordInput();
        // Input or AI runs only while hasAttackFlag is true. Controller 0 reads the player's
        // input, controller 2 runs think, and any other controller does neither.
        if (actor.hasAttackFlag()) {
            switch (actor.getController()) {
                case 0:
                    actor.handleInput();
                    break;
                case 2:
                    actor.think();
                    break;
                default:
                    break;
            }
        }

        // State transitions
        switch (actor.state) {
            // Death while idle: in battle phase 3 the actor goes to 22, otherwise to 12 with
            // moving set. After that, states 12, 13 and 14 play the fall and get-up.
            case 0:
                if (actor.isDead()) {
                    if (BattleScreen.phase == 3) {
                        actor.changeState(22);
                    } else {
                        actor.changeState(12);
                        actor.moving = true;
                    }
                }
                break;
            // States 1 and 2 are the forward and backward walks that the behaviour switch moves.
            // They last only while hasAttackFlag holds and drop to idle once it is cleared.
            case 1:
            case 2:
                if (!actor.hasAttackFlag()) {
                    actor.changeState(0);
                }
                break;
            case 3:
                if (actor.isDead()) {
                    actor.changeState(12);
                    actor.moving = true;
                }
                break;
            case 4:
                // A primary input matching animPatterns[0] wins over a secondary one matching
                // animPatterns[1]. After a choice, the actor moves to state 31 once more than
                // 200 has passed. Without a choice, it returns to idle when the animation ends.
                if (actor.canRetreat() && actor.matchesInput(actor.animPatterns[0])) {
                    actor.changeState(21);
                } else if (actor.canAttackNow() && actor.matchesInput(actor.animPatterns[1])) {
                    actor.changeState(26);
                } else if (actor.toggleLatched) {
                    if (actor.stateTicks > 200) {
                        actor.changeState(31);
                    }
                } else if (actor.isFrameDone()) {
                    actor.changeState(0);
                }
                break;
            case 5:
                if (actor.isFrameDone()) {
                    actor.changeState(0);
                }
                break;
            // These states end only when both are true: the actor is on the ground and more than
            // 500 has passed.
            case 6:
            case 7:
            case 8:
                if (actor.onGround && actor.stateTicks > 500) {
                    actor.changeState(0);
                }
                break;
            // The onGround check runs after the hitActive check. If both are true on the same
            // frame, the actor ends in 0, not 36.
            case 9:
                if (actor.hitActive) {
                    actor.changeState(36);
                    actor.startWalkBack(20);
                }

                if (actor.onGround) {
                    actor.changeState(0);
                }
                break;
            case 10:
                if (actor.isFrameDone()) {
                    actor.changeState(0);
                }
                break;
            case 11:
                if (actor.isFrameDone()) {
                    actor.changeState(0);
                }
                break;
            // States 12 to 14 form a loop. 12 waits 200 and a landing, 13 waits 150, and 14 plays
            // to its last frame. A dead actor outside phase 3 stays in 13, or goes from 14 back to
            // 13. In phase 3 it goes on to 22, and a live actor returns to 0.
            case 12:
                if (actor.stateTicks > 200 && actor.onGround) {
                    actor.changeState(13);
                }
                break;
            case 13:
                if (actor.stateTicks > 150 && (!actor.isDead() || BattleScreen.phase == 3)) {
                    actor.changeState(14);
                }
                break;
            case 14:
                if (actor.isFrameDone()) {
                    if (!actor.isDead()) {
                        actor.changeState(0);
                    } else if (BattleScreen.phase == 3) {
                        actor.changeState(22);
                    } else {
                        actor.changeState(13);
                    }
                }
                break;
            case 15:
                // A null other unit counts as released. Otherwise the actor waits while the other
                // unit is in state 30 with patternFrame above 0.
                if (actor.isFrameDone() && (BattleScreen.getOtherUnit(actor) == null || BattleScreen.getOtherUnit(actor).state != 30 || BattleScreen.getOtherUnit(actor).patternFrame <= 0)) {
                    actor.changeState(0);
                }
                break;
            case 16:
                // Ends the dash when isExhausted reports it. The behaviour switch drains energy
                // every frame in this state.
                if (actor.isExhausted()) {
                    actor.changeState(0);
                }
                break;
            case 17:
                // Releases the held helper once past the first threshold. thresholds[2] and [3]
                // become X and Y velocity in the << 8 scale, with X pointing away from the actor's
                // facing, and thresholds[4] is used unshifted as velZ. The helper then changes
                // from 18 to 19, so this block and the per-frame placing in the behaviour switch
                // stop after one release. The helper is posed at the last frame of animations[16].
                // Example: thresholds[2] = 3 and facing 1 gives velX = -(768).
                if (actor.pastFirstThreshold() && actor.helper.state == 18) {
                    int[] thresholds = actor.getThresholds();
                    actor.helper.moving = false;
                    actor.helper.velX = -((thresholds[2] << 8) * actor.facing);
                    actor.helper.velY = thresholds[3] << 8;
                    actor.helper.velZ = thresholds[4];
                    actor.helper.changeState(19);
                    int lastFrame = actor.animations[16].getFrameCount() - 1;
                    applyFrameData(actor.helper, thresholds, lastFrame, actor.getX(), actor.getY(), -actor.facing);
                    if (actor.kind == -1) {
                        CameraController.shakeTime = 300;
                    }
                }

                if (actor.pastSecondThreshold()) {
                    actor.changeState(0);
                }
                break;
            case 19:
                if (actor.onGround) {
                    actor.changeState(13);
                }
                break;
            case 21:
                // After recovery a grounded actor goes idle; an airborne one goes to 36 to fall.
                if (actor.isRecoveryOver()) {
                    if (actor.onGround) {
                        actor.changeState(0);
                    } else {
                        actor.changeState(36);
                    }
                }
                break;
            case 22:
                // State 22 can end only outside battle phases 3 and 4, for a live actor, and
                // either after 1300 or while the other unit is off the ground. Inside phases 3 and
                // 4 it stays in 22.
                if (BattleScreen.phase != 3 && BattleScreen.phase != 4 && !actor.isDead() && (actor.stateTicks > 1300 || !BattleScreen.getOtherUnit(actor).onGround)) {
                    actor.changeState(0);
                }
                break;
            case 23:
                // In 23, 27 and 32 the timeout leads to idle on the ground, or to the 35 fall when
                // airborne. 35 then lands into 13.
                if (actor.stateTicks > 3500) {
                    if (actor.onGround) {
                        actor.changeState(0);
                    } else {
                        actor.changeState(35);
                    }
                }
                break;
            case 24:
                if (actor.stateTicks > 300) {
                    actor.changeState(0);
                }
                break;
            case 25:
                // After 300, underwater leads to idle and otherwise to state 3.
                if (actor.stateTicks > 300) {
                    if (actor.isUnderwater()) {
                        actor.changeState(0);
                    } else {
                        actor.changeState(3);
                    }
                }
                break;
            case 26:
                // Each kind has its own end rule for state 26. Kind 3 has no case here; it leaves
                // 26 from the behaviour switch when it lands at Y 0. A kind with no rule at all
                // stays in 26 until something else changes its state.
                switch (actor.kind) {
                    case 0:
                        if (actor.onGround && actor.stateTicks > 500) {
                            actor.changeState(0);
                        }
                        break;
                    case 1:
                        if (actor.stateTicks > 750) {
                            actor.changeState(0);
                        }
                        break;
                    case 2:
                        // Kind 2 ends after 3000, or once the other unit has been in state 34 for
                        // more than 800.
                        if (actor.stateTicks > 3000 || BattleScreen.getOtherUnit(actor).state == 34 && BattleScreen.getOtherUnit(actor).stateTicks > 800) {
                            actor.changeState(0);
                        }
                        break;
                    case 4:
                        if (actor.stateTicks > 800) {
                            // Kind 4 is marked grounded before going idle, whatever its height.
                            actor.onGround = true;
                            actor.changeState(0);
                        }
                        break;
                    case 5:
                        if (actor.stateTicks > 700) {
                            actor.changeState(0);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 27:
                // 630 is the same bound that chooseAttackState waits on before reacting to a unit
                // in state 27.
                if (actor.stateTicks > 630) {
                    if (actor.onGround) {
                        actor.changeState(0);
                    } else {
                        actor.changeState(35);
                    }
                }
                break;
            case 30:
                // Both are needed: the animation must be at its end and at least 600 must have
                // passed.
                if (actor.isFrameDone() && actor.stateTicks >= 600) {
                    actor.changeState(0);
                }
                break;
            case 31:
                if (actor.canRetreat() && actor.matchesInput(actor.animPatterns[0])) {
                    actor.changeState(21);
                } else if (actor.canAttackNow() && actor.matchesInput(actor.animPatterns[1])) {
                    actor.changeState(26);
                } else if (actor.toggleLatched) {
                    // Re-entering state 31 and clearing toggleLatched lets a new choice be made. The
                    // wait is 250 when retreating and 400 otherwise.
                    if (actor.retreating && actor.stateTicks >= 250 || !actor.retreating && actor.stateTicks >= 400) {
                        actor.changeState(31);
                        actor.toggleLatched = false;
                    }
                } else if (actor.isFrameDone() && actor.stateTicks > 700) {
                    actor.changeState(0);
                }
                break;
            case 32:
                if (actor.stateTicks > 2500) {
                    if (actor.onGround) {
                        actor.changeState(0);
                    } else {
                        actor.changeState(35);
                    }
                }
                break;
            case 34:
                if (actor.stateTicks > 3000) {
                    actor.changeState(35);
                }
                break;
            case 35:
                // The landing snaps Y to exactly 0, the ground line, so any overshoot from this
                // frame's fall is removed.
                if (actor.onGround) {
                    actor.onGround = true;
                    actor.changeState(13);
                    actor.setPosition(actor.getX(), 0);
                }
                break;
            case 36:
                if (actor.onGround) {
                    actor.onGround = true;
                    actor.changeState(0);
                    actor.setPosition(actor.getX(), 0);
                }
                break;
            case 100:
                // Ends the hold once the actor's animation is done and the units are within 48.
                // The held target's host goes to 22, and the target gets status 3.
                if (actor.isFrameDone() && BattleScreen.unitDistance() <= 48) {
                    actor.changeState(0);
                    actor.target.host.changeState(22);
                    actor.target.setStatus(3);
                }
                break;
            case 101:
                // State 101 is a 300 wait that leads into 100.
                if (actor.stateTicks > 300) {
                    actor.changeState(100);
                }
                break;
            case 102:
                // The actor stays in 102 while the other unit is in 21, 101 or 100, and for at
                // least 300.
                if (BattleScreen.getOtherUnit(actor).state != 21 && BattleScreen.getOtherUnit(actor).state != 101 && BattleScreen.getOtherUnit(actor).state != 100 && actor.stateTicks > 300) {
                    actor.changeState(0);
                }
                break;
            default:
                break;
        }

        // Per-state behaviour
        switch (actor.state) {
            case 0:
                // When animation 1 ends, idle restarts on animation 0.
                if (actor.animIndex == 1 && actor.isFrameDone()) {
                    actor.startIdle(0);
                }
                break;
            case 1:
                // Speeds are per-second values scaled by frameTime / 1000. 21504 is 84 << 8, the
                // same << 8 scale used for move and the velocities. At frameTime 50 the
                // step is 21504 * 50 / 1000 = 1075. Multiplying first keeps small frame times from
                // truncating to 0.
                Events.applyMotion(actor, 21504 * actor.facing * GameScreen.frameTime / 1000, 0);
                break;
            case 2:
                // Same 84 << 8 speed as state 1, toward the back of the actor.
                Events.applyMotion(actor, -21504 * actor.facing * GameScreen.frameTime / 1000, 0);
                break;
            case 3:
                // State 3 switches to startWalkBack(4) once animation 5 has finished.
                if (actor.animIndex == 5 && actor.isFrameDone()) {
                    actor.startWalkBack(4);
                }
                break;
            case 6:
                // After 100 in state 6 or 8, animation 17 gives way to 18. State 6 uses startIdle
                // and state 8 uses startRun.
                if (actor.animIndex == 17 && actor.stateTicks >= 100) {
                    actor.startIdle(18);
                }
                break;
            case 8:
                if (actor.animIndex == 17 && actor.stateTicks >= 100) {
                    actor.startRun(18);
                }
                break;
            case 10:
                // For the first 1000 while hitActive, the frame is pinned just before index min(5,
                // last frame). With a 4-frame animation that is min(5, 3) = 3.
                if (actor.hitActive && actor.stateTicks < 1000) {
                    int frame = Math.min(5, actor.animations[actor.animIndex].getFrameCount() - 1);
                    actor.frameState = actor.currentFrame().makeCursorBefore(frame);
                }
                break;
            case 12:
                // With stats[0] at 0 the actor sinks toward the ground at 5632 per second, which
                // is 281 at frameTime 50. Otherwise, while stateTicks is below a third of
                // stats[3], it keeps restarting animation 3.
                if (actor.stats[0] == 0) {
                    Events.applyMotion(actor, 0, 5632 * GameScreen.frameTime / 1000);
                } else if (actor.stateTicks < actor.stats[3] / 3) {
                    actor.startIdle(3);
                }
                break;
            case 16:
                // Dash speed is 43008, 168 << 8, per second: 2150 at frameTime 50. Energy falls by
                // 25600 per second, 1280 at frameTime 50, until isExhausted ends the state.
                Events.applyMotion(actor, 43008 * actor.facing * GameScreen.frameTime / 1000, 0);
                actor.adjustEnergy(-25600 * GameScreen.frameTime / 1000);
                break;
            case 17:
                // While the helper is held (state 18), it follows the actor's current frame
                // through applyFrameData. The facing passed is -actor.facing, so the helper faces
                // the other way and its X offsets are mirrored.
                if (actor.helper.state == 18) {
                    int[] thresholds = actor.getThresholds();
                    int frame = FrameSet.unpackIndex(actor.frameState);
                    applyFrameData(actor.helper, thresholds, frame, actor.getX(), actor.getY(), -actor.facing);
                }
                break;
            case 21: {
                short[] timings = actor.onGround ? actor.frameTimes : actor.altFrameTimes;
                // Timing table: [0] type, [1] x offset mirrored by facing, [2] y offset, [3]
                // delay in stateTicks. The ground and air tables are separate. Firing only while
                // target is null gives at most one sprite per entry into this state.
                if (actor.stateTicks > timings[3] && actor.target == null) {
                    short type = timings[0];
                    int x = actor.getX() + timings[1] * actor.facing;
                    int y = actor.getY() + timings[2];
                    int direction = actor.facing;
                    int team = actor.team;
                    // If all 8 slots report isComplete, spawned stays null and target stays null,
                    // so the spawn is tried again on the next frame.
                    Sprite spawned = null;

                    // Take the first free sprite slot
                    for (int slot = 0; slot < 8; ++slot) {
                        if (!Sprite.instances[slot].isComplete()) {
                            spawned = Sprite.instances[slot];
                            spawned.type = type;
                            spawned.team = team;
                            spawned.setPosition(x, y);
                            spawned.direction = direction;
                            spawned.owner = actor;
                            spawned.setStatus(2);
                            break;
                        }
                    }

                    actor.target = spawned;
                }
                break;
            }
            case 23:
                // inWater is set only during the first 1000. This code does not clear it here
                // afterwards.
                if (actor.stateTicks < 1000) {
                    actor.inWater = true;
                }

                // The animation is frozen at savedFrameIndex on every frame. Kind 0 also drops its
                // target, and every kind drops its helper.
                actor.setAnimFrame(actor.animIndex, actor.savedFrameIndex);
                if (actor.kind == 0) {
                    actor.releaseTarget();
                }

                actor.releaseHelper();
                break;
            case 26:
                switch (actor.kind) {
                    case 0: {
                        // atLeftWall is checked when facing is -1 and atRightWall otherwise. At the
                        // edge the actor is pushed back by the view width minus 48, shifted into
                        // the << 8 scale.
                        boolean atEdge = actor.facing == -1 ? actor.atLeftWall : actor.atRightWall;
                        int edgeDistance = CameraController.viewRight - (CameraController.viewLeft - GameScreen.viewX) - 48;
                        if (actor.flagged) {
                            if (actor.animIndex != 18) {
                                actor.moving = false;
                                actor.startIdle(18);
                                // Restarting stateTicks makes the kind-0 end rule, on the ground
                                // and past 500, count from the switch to animation 18.
                                actor.stateTicks = 0;
                            }
                        } else if (actor.hitLanded) {
                            // hitLanded is consumed here, so a single hit sets knockedDown only
                            // once.
                            actor.hitLanded = false;
                            actor.knockedDown = true;
                        } else if (atEdge) {
                            actor.move(-actor.facing * (edgeDistance << 8), 0);
                        }
                        break;
                    }
                    case 1:
                        if (!actor.hitActive) {
                            // Kind 1 advances at 67584, 264 << 8, per second until a hit makes
                            // hitActive true.
                            Events.applyMotion(actor, 67584 * actor.facing * GameScreen.frameTime / 1000, 0);
                        }
                        break;
                    case 2:
                        // jumpCount serves as this actor's frame cursor in effectTexture.
                        // drawOverlays draws from the same value, so the motion and the drawn
                        // frame stay in step.
                        actor.jumpCount = effectTexture.advanceCursor(actor.jumpCount, GameScreen.frameTime);
                        break;
                    case 3:
                        // While hitActive and no more than 200 past lastHit, the actor is held
                        // in place. After that, or once 800 has passed, it drops at 73728 per
                        // second until Y reaches 0, the ground line, and then goes idle.
                        if (actor.hitActive && actor.stateTicks - actor.lastHit <= 200) {
                            Events.applyMotion(actor, 0, 0);
                        } else if (actor.stateTicks >= 800 || actor.hitActive) {
                            if (actor.animIndex != 19) {
                                actor.startRun(19);
                            }

                            Events.applyMotion(actor, 0, 73728 * GameScreen.frameTime / 1000);
                            if (actor.getY() >= 0) {
                                actor.setPosition(actor.getX(), 0);
                                actor.onGround = true;
                                actor.changeState(0);
                            }
                        } else if (actor.animIndex == 19) {
                            actor.onGround = false;
                            Events.applyMotion(actor, 0, -73728 * GameScreen.frameTime / 1000);
                            if (actor.getY() <= -60) {
                                actor.setPosition(actor.getX(), -60);
                                actor.startIdle(26);
                            }
                        } else if (actor.animIndex == 26) {
                            Events.applyMotion(actor, actor.facing * 98304 * GameScreen.frameTime / 1000, 0);
                        }
                        break;
                    case 4:
                        if (!actor.hitActive) {
                            // Kind 4 advances at 73728, 288 << 8, per second until hit.
                            Events.applyMotion(actor, 73728 * actor.facing * GameScreen.frameTime / 1000, 0);
                        }
                        break;
                    case 5:
                        // Kind 5 moves only during the first 400, at 36864, 144 << 8, per second.
                        if (actor.stateTicks <= 400 && !actor.hitActive) {
                            Events.applyMotion(actor, actor.facing * 36864 * GameScreen.frameTime / 1000, 0);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 27:
                // Slow drift away from the facing direction at 15360, 60 << 8, per second: -768
                // per frame at frameTime 50 and facing 1. launchEntity starts this state for
                // grounded actors.
                Events.applyMotion(actor, actor.facing * -15360 * GameScreen.frameTime / 1000, 0);
                break;
            case 28: {
                // cutscenePhase is copied here so the end of this case can tell whether a step advanced
                // the cutscene during this frame.
                int startPhase = cutscenePhase;
                // The assets of both units and the cached stream are released on every frame that
                // cutscenePhase is still 0, not only on the first.
                if (cutscenePhase == 0) {
                    GameScreen.clearResource((byte) 2);
                    GameScreen.clearResource((byte) 3);
                    Sprite.unloadArt(Assets.attackTable[BattleScreen.getOtherUnit(actor).kind][0]);
                    handleStopEvent(BattleScreen.getOtherUnit(actor).kind);
                    Sprite.unloadArt(Assets.attackTable[actor.kind][0]);
                    handleStopEvent(actor.kind);
                    PackedResourceStream.closeCachedStream();
                    ResourceArchive.clearCache();
                }

                // With fatality enabled, each actor kind from 0 to 4 runs its own script. Other
                // kinds run nothing, so the phase never moves. Otherwise one shared walk-and-kick
                // script runs. The last phase of every script sets levelDone and never advances,
                // so the cutscene rests there.
                if (GameScreen.isFatalityEnabled()) {
                    switch (actor.kind) {
                        case 0: {
                            switch (cutscenePhase) {
                                case 0: {
                                    // Phase 0 does not wait for phaseTimer: it freezes both units,
                                    // loads the fight art and advances on the same frame. Phase 1
                                    // loads the fight art a second time and advances at once.
                                    actor.startIdle(28);
                                    BattleScreen.getOtherUnit(actor).awake = false;
                                    actor.awake = false;
                                    advancePhase();
                                    Effects.resetEffects();
                                    ResourceArchive.clearCache();
                                    Effects.loadFightArt();
                                } break;
                                case 1: {
                                    Effects.loadFightArt();
                                    advancePhase();
                                } break;
                                case 2: {
                                    // Phase 2 always advances on its first frame, so the title
                                    // assets load exactly once.
                                    if (phaseTimer == 0) {
                                        loadTitleAssets();
                                    }

                                    ResourceArchive.clearCache();
                                    advancePhase();
                                } break;
                                case 3: {
                                    actor.awake = true;
                                    if (actor.isFrameDone()) {
                                        advancePhase();
                                    }
                                } break;
                                case 4: {
                                    // On the first frame, 12 ground shots fly from a point 27
                                    // ahead of and 54 above the actor. They land around the other
                                    // unit's X, each offset by randomInRange(0, 36) - 18. The
                                    // fifth argument steps by 80 per shot, from 0 to 880. The
                                    // phase ends after 1500.
                                    if (phaseTimer == 0) {
                                        int startX = actor.getX() + 27 * actor.facing;
                                        int startY = actor.getY() - 54;
                                        int targetX = BattleScreen.getOtherUnit(actor).getX();
                                        int targetY = BattleScreen.getOtherUnit(actor).getY();

                                        for(int burst = 0; burst < 12; ++burst) {
                                            Effects.spawnGroundShot(startX, startY, targetX + (RandomSource.randomInRange(0, 36) - 18), 1500, burst * 80, 400);
                                        }

                                        CameraController.setTarget(targetX, targetY);
                                        actor.knockedDown = true;
                                        phaseTimer = 0;
                                    } else if (phaseTimer > 1500) {
                                        advancePhase();
                                    }
                                } break;
                                case 5: {
                                    if (phaseTimer == 0) {
                                        // Impact beat: sound 13 from the other unit, a 500
                                        // vibration and a blow effect, then 300 before moving on.
                                        BattleScreen.getOtherUnit(actor).playSound(13);
                                        GameScreen.vibrate(500);
                                        Effects.spawnBlow(BattleScreen.getOtherUnit(actor).getX(), BattleScreen.getOtherUnit(actor).getY());
                                    } else if (phaseTimer > 300) {
                                        advancePhase();
                                    }
                                } break;
                                case 6: {
                                    if (phaseTimer == 0) {
                                        // The other unit plays the title movement for 1500.
                                        BattleScreen.getOtherUnit(actor).setMovement(titleTexture, titleSprite);
                                    } else if (phaseTimer > 1500) {
                                        advancePhase();
                                    }
                                } break;
                                case 7: {
                                    if (phaseTimer == 0) {
                                        // The other unit is woken on the phase's first frame. When
                                        // its animation ends, levelDone is set and its sprite
                                        // reference dropped. This check repeats on later frames.
                                        BattleScreen.getOtherUnit(actor).awake = true;
                                    } else if (BattleScreen.getOtherUnit(actor).isFrameDone()) {
                                        levelDone = true;
                                        BattleScreen.getOtherUnit(actor).sprite = null;
                                        ResourceArchive.clearCache();
                                    }
                                } break;
                            }
                        } break;
                        case 1: {
                            switch (cutscenePhase) {
                                case 0: {
                                    // Setup happens on the first frame only: effects are reset,
                                    // the aimed-shot and explosion art is loaded and the actor is
                                    // frozen. The phase then waits 1000.
                                    if (phaseTimer == 0) {
                                        Effects.resetEffects();
                                        ResourceArchive.clearCache();
                                        actor.knockedDown = true;
                                        actor.awake = false;
                                        Effects.loadAimedShotArt();
                                        Effects.loadExplosionArt();
                                        ResourceArchive.clearCache();
                                    } else if (phaseTimer > 1000) {
                                        advancePhase();
                                    }
                                } break;
                                case 1: {
                                    if (phaseTimer == 0) {
                                        actor.startIdle(28);
                                        actor.awake = true;
                                    } else if (actor.isFrameDone()) {
                                        advancePhase();
                                    }
                                } break;
                                case 2: {
                                    // The battle stops and the camera moves to the other unit. A
                                    // shot flies between points 67 above each unit, starting 27
                                    // ahead of the actor, and the phase waits 400.
                                    if (phaseTimer == 0) {
                                        BattleScreen.battleRunning = false;
                                        CameraController.setTarget(BattleScreen.getOtherUnit(actor).getX(), BattleScreen.getOtherUnit(actor).getY());
                                        int startX = actor.getX() + actor.facing * 27;
                                        int startY = actor.getY() - 67;
                                        int targetX = BattleScreen.getOtherUnit(actor).getX();
                                        int targetY = BattleScreen.getOtherUnit(actor).getY() - 67;
                                        Effects.spawnAimedShot(startX, startY, targetX, targetY, 1000, 0, 1000);
                                        phaseTimer = 0;
                                    } else if (phaseTimer > 400) {
                                        advancePhase();
                                    }
                                } break;
                                case 3: {
                                    if (phaseTimer == 0) {
                                        BattleScreen.getOtherUnit(actor).awake = false;
                                        BattleScreen.getOtherUnit(actor).playSound(13);
                                    } else if (phaseTimer > 1000) {
                                        advancePhase();
                                    }
                                } break;
                                case 4: {
                                    if (phaseTimer == 0) {
                                        actor.startIdle(6);
                                    } else if (BattleScreen.unitDistance() > 48 && phaseTimer < 3000) {
                                        actor.move(actor.facing * 21504 * GameScreen.frameTime / 1000, 0);
                                    } else {
                                        advancePhase();
                                    }
                                } break;
                                case 5: {
                                    if (phaseTimer == 0) {
                                        actor.startIdle(4);
                                    } else if (phaseTimer > 1000) {
                                        advancePhase();
                                    }
                                } break;
                                case 6: {
                                    if (phaseTimer == 0) {
                                        GameScreen.vibrate(500);
                                        actor.startIdle(15);
                                    } else if (phaseTimer > 200) {
                                        advancePhase();
                                    }
                                } break;
                                case 7: {
                                    // Sound 53, the other unit is given startIdle(-1), an impact
                                    // effect appears at its position, and the camera shakes for
                                    // 300. The phase waits 1000.
                                    if (phaseTimer == 0) {
                                        Audio.playSound((byte) 53);
                                        BattleScreen.getOtherUnit(actor).startIdle(-1);
                                        Effects.showImpact(BattleScreen.getOtherUnit(actor).getX(), BattleScreen.getOtherUnit(actor).getY());
                                        CameraController.shakeTime = 300;
                                    } else if (phaseTimer > 1000) {
                                        advancePhase();
                                    }
                                } break;
                                case 8: {
                                    if (phaseTimer == 0) {
                                        // The final pose is animation 33. levelDone waits until
                                        // that animation finishes.
                                        actor.startIdle(33);
                                        BattleScreen.getOtherUnit(actor).sprite = null;
                                        ResourceArchive.clearCache();
                                    } else if (actor.isFrameDone()) {
                                        levelDone = true;
                                    }
                                } break;
                            }
                        } break;
                        case 2: {
                            switch (cutscenePhase) {
                                case 0: {
                                    // The other unit is frozen on animation 22 while the actor is
                                    // marked knockedDown, for 1000.
                                    if (phaseTimer == 0) {
                                        actor.knockedDown = true;
                                        BattleScreen.getOtherUnit(actor).awake = false;
                                        BattleScreen.getOtherUnit(actor).startIdle(22);
                                    } else if (phaseTimer > 1000) {
                                        advancePhase();
                                    }
                                } break;
                                case 1: {
                                    if (phaseTimer == 0) {
                                        actor.startIdle(6);
                                        CameraController.setTarget(BattleScreen.getOtherUnit(actor).getX(), BattleScreen.getOtherUnit(actor).getY());
                                    } else if (BattleScreen.unitDistance() > 40 && phaseTimer < 3000) {
                                        actor.move(actor.facing * 21504 * GameScreen.frameTime / 1000, 0);
                                    } else {
                                        advancePhase();
                                    }
                                } break;
                                case 2: {
                                    if (phaseTimer == 0) {
                                        // The actor is snapped to 40 on its own side of the other
                                        // unit: X = otherX - facing * 40. Facing 1 puts it 40 to
                                        // the left.
                                        actor.setPosition(BattleScreen.getOtherUnit(actor).getX() + -(actor.facing * 40), actor.getY());
                                        actor.startIdle(4);
                                    } else if (phaseTimer > 1000) {
                                        advancePhase();
                                    }
                                } break;
                                case 3: {
                                    if (phaseTimer == 0) {
                                        phaseTimer = 0;
                                        GameScreen.vibrate(500);
                                        actor.startIdle(24);
                                    } else if (phaseTimer > 150) {
                                        advancePhase();
                                    }
                                } break;
                                case 4: {
                                    // The other unit plays sound 13 and animation 31. A marker
                                    // appears 58 above it, its last argument 1 when the other
                                    // unit's kind is -1 and 0 otherwise. A burst is spawned that
                                    // uses the other unit's current sprite and animations[32] for
                                    // both of its image sets, and the camera shakes. The phase
                                    // waits 1500.
                                    if (phaseTimer == 0) {
                                        BattleScreen.getOtherUnit(actor).playSound(13);
                                        BattleScreen.getOtherUnit(actor).startIdle(31);
                                        int markerX = BattleScreen.getOtherUnit(actor).getX();
                                        int markerY = BattleScreen.getOtherUnit(actor).getY() - 58;
                                        Effects.spawnMarker(0, markerX, markerY, BattleScreen.getOtherUnit(actor).kind == -1 ? 1 : 0);
                                        int burstX = BattleScreen.getOtherUnit(actor).getX();
                                        int burstY = BattleScreen.getOtherUnit(actor).getY() - 58;
                                        int burstSpeed = 24 * actor.facing;
                                        AudioDecoder firstImage = BattleScreen.getOtherUnit(actor).currentSprite();
                                        FrameSet firstFrames = BattleScreen.getOtherUnit(actor).animations[32];
                                        AudioDecoder secondImage = BattleScreen.getOtherUnit(actor).currentSprite();
                                        Effects.spawnBurst(burstX, burstY, burstSpeed, 84, 1000, 0, 5, 2, 0, (byte) 0, true, false, false, false, true, false, firstImage, firstFrames, secondImage, BattleScreen.getOtherUnit(actor).animations[32]);
                                        CameraController.shakeTime = 300;
                                    } else if (phaseTimer > 1500) {
                                        advancePhase();
                                    }
                                } break;
                                case 5: {
                                    if (phaseTimer == 0) {
                                        // A second marker, 65 above the other unit, while the
                                        // actor plays animation 33 until done.
                                        int markerX = BattleScreen.getOtherUnit(actor).getX();
                                        int markerY = BattleScreen.getOtherUnit(actor).getY() - 65;
                                        Effects.spawnMarker(0, markerX, markerY, BattleScreen.getOtherUnit(actor).kind == -1 ? 1 : 0);
                                        actor.startIdle(33);
                                    } else if (actor.isFrameDone()) {
                                        levelDone = true;
                                    }
                                } break;
                            }
                        } break;
                        case 3: {
                            switch (cutscenePhase) {
                                case 0: {
                                    // Setup on the first frame loads the fight and title art and
                                    // freezes the other unit on animation 22. The phase waits
                                    // 1000, phase 1 plays animation 28 to its end, and phase 2
                                    // advances at once.
                                    if (phaseTimer == 0) {
                                        Effects.resetEffects();
                                        ResourceArchive.clearCache();
                                        actor.startIdle(0);
                                        BattleScreen.getOtherUnit(actor).awake = false;
                                        BattleScreen.getOtherUnit(actor).startIdle(22);
                                        Effects.loadFightArt();
                                        loadTitleAssets();
                                        ResourceArchive.clearCache();
                                    } else if (phaseTimer > 1000) {
                                        advancePhase();
                                    }
                                } break;
                                case 1: {
                                    if (phaseTimer == 0) {
                                        actor.startIdle(28);
                                    } else if (actor.isFrameDone()) {
                                        advancePhase();
                                    }
                                } break;
                                case 2: advancePhase(); break;
                                case 3: {
                                    if (phaseTimer <= 1000) {
                                        // cursorActive makes drawOverlays draw the cursor effect
                                        // instead of the target overlay. Phase 5 turns it off
                                        // again.
                                        cursorActive = true;
                                        int baseX = actor.getX() + actor.facing * 14;
                                        int baseY = actor.getY() - 52;
                                        // The cursor moves through three X values, starting 14
                                        // ahead of the actor, and three Y values, starting 52
                                        // above it, eased by RandomSource.easeInterpolate over
                                        // 1000 of phaseTimer. The offsets are multiplied by
                                        // facing, so the path mirrors with the actor.
                                        cursorX = RandomSource.easeInterpolate(baseX, baseX + actor.facing * -24, baseX + actor.facing * 60, phaseTimer, 1000);
                                        cursorY = RandomSource.easeInterpolate(baseY, baseY - 75, baseY - 15, phaseTimer, 1000);
                                    } else {
                                        advancePhase();
                                    }
                                } break;
                                case 4: {
                                    if (phaseTimer == 0) {
                                        savedCursorX = cursorX;
                                        savedCursorY = cursorY;
                                    } else if (phaseTimer > 400) {
                                        advancePhase();
                                    } else {
                                        // Straight-line move to 24 above the other unit over 400.
                                        // Multiplying before dividing keeps precision. Example:
                                        // saved X 100, target 300, phaseTimer 200 gives 100 + 200
                                        // * 200 / 400 = 200. The branch runs only while phaseTimer
                                        // is at most 400, so the last frame lands at or just short
                                        // of the target.
                                        int deltaX = BattleScreen.getOtherUnit(actor).getX() - savedCursorX;
                                        int deltaY = BattleScreen.getOtherUnit(actor).getY() - 24 - savedCursorY;
                                        cursorX = savedCursorX + deltaX * phaseTimer / 400;
                                        cursorY = savedCursorY + deltaY * phaseTimer / 400;
                                    }
                                } break;
                                case 5: {
                                    if (phaseTimer == 0) {
                                        GameScreen.vibrate(500);
                                        BattleScreen.getOtherUnit(actor).playSound(13);
                                        Effects.spawnBlow(BattleScreen.getOtherUnit(actor).getX(), BattleScreen.getOtherUnit(actor).getY());
                                        cursorActive = false;
                                    } else if (phaseTimer > 300) {
                                        advancePhase();
                                    }
                                } break;
                                case 6: {
                                    if (phaseTimer == 0) {
                                        BattleScreen.getOtherUnit(actor).setMovement(titleTexture, titleSprite);
                                    } else if (phaseTimer > 1500) {
                                        advancePhase();
                                    }
                                } break;
                                case 7: {
                                    if (phaseTimer == 0) {
                                        // Unlike the other scripts, levelDone is set on the very
                                        // next frame, without waiting for animation 33 to finish.
                                        BattleScreen.getOtherUnit(actor).sprite = null;
                                        ResourceArchive.clearCache();
                                        BattleScreen.getOtherUnit(actor).awake = true;
                                        actor.startIdle(33);
                                    } else {
                                        levelDone = true;
                                    }
                                } break;
                            }
                        } break;
                        case 4: {
                            switch (cutscenePhase) {
                                case 0: {
                                    // The actor plays animation 33 after the fight art loads, and
                                    // the phase advances when it ends. Phase 1 loads the ball and
                                    // title assets on its first frame and advances on the next.
                                    if (phaseTimer == 0) {
                                        Effects.resetEffects();
                                        ResourceArchive.clearCache();
                                        Effects.loadFightArt();
                                        actor.startIdle(33);
                                    } else if (actor.isFrameDone()) {
                                        advancePhase();
                                    }
                                } break;
                                case 1: {
                                    if (phaseTimer == 0) {
                                        BattleScreen.getOtherUnit(actor).awake = false;
                                        loadBallAssets();
                                        loadTitleAssets();
                                        ResourceArchive.clearCache();
                                    } else {
                                        advancePhase();
                                    }
                                } break;
                                case 2: {
                                    if (phaseTimer == 0) {
                                        // The actor plays the ball movement, and the phase waits
                                        // for it to finish.
                                        actor.setMovement(ballTexture, ballSprite);
                                    } else if (actor.isFrameDone()) {
                                        advancePhase();
                                    }
                                } break;
                                case 3: {
                                    if (phaseTimer == 0) {
                                        // The actor gets startIdle(-1), the battle stops and the
                                        // camera moves to the other unit, for 1000.
                                        actor.startIdle(-1);
                                        BattleScreen.battleRunning = false;
                                        CameraController.setTarget(BattleScreen.getOtherUnit(actor).getX(), BattleScreen.getOtherUnit(actor).getY());
                                    } else if (phaseTimer >= 1000) {
                                        advancePhase();
                                    }
                                } break;
                                case 4: {
                                    if (phaseTimer == 0) {
                                        // The other unit becomes BattleScreen.selectedUnit, and
                                        // the actor is moved onto its position.
                                        BattleScreen.selectedUnit = BattleScreen.getOtherUnit(actor);
                                        actor.setPosition(BattleScreen.getOtherUnit(actor).getX(), BattleScreen.getOtherUnit(actor).getY());
                                        actor.startIdle(28);
                                        // hasTarget together with targetEntity makes
                                        // drawOverlays draw the overlay at this actor. Phases 5
                                        // and 6 clear both once the actor's animation ends.
                                        hasTarget = true;
                                        targetEntity = actor;
                                    } else if (phaseTimer >= 50) {
                                        advancePhase();
                                    }
                                } break;
                                case 5: {
                                    if (phaseTimer == 0) {
                                        BattleScreen.getOtherUnit(actor).playSound(13);
                                        Effects.spawnBlow(BattleScreen.getOtherUnit(actor).getX(), BattleScreen.getOtherUnit(actor).getY());
                                    } else if (phaseTimer >= 300) {
                                        // The 300 limit is checked before animation end. If the
                                        // animation finishes first, the target overlay is cleared,
                                        // and the phase still runs its full 300.
                                        advancePhase();
                                    } else if (actor.isFrameDone()) {
                                        actor.startIdle(-1);
                                        targetEntity = null;
                                        hasTarget = false;
                                    }
                                } break;
                                case 6: {
                                    if (phaseTimer == 0) {
                                        // Same pattern as phase 5: the title movement runs on the
                                        // other unit for 1500, and the overlay is cleared if the
                                        // actor's animation ends first.
                                        BattleScreen.getOtherUnit(actor).setMovement(titleTexture, titleSprite);
                                    } else if (phaseTimer >= 1500) {
                                        advancePhase();
                                    } else if (actor.isFrameDone()) {
                                        actor.startIdle(-1);
                                        targetEntity = null;
                                        hasTarget = false;
                                    }
                                } break;
                                case 7: {
                                    if (phaseTimer == 0) {
                                        BattleScreen.getOtherUnit(actor).awake = true;
                                    } else if (phaseTimer > 1000) {
                                        advancePhase();
                                    }
                                } break;
                                case 8: {
                                    if (phaseTimer == 0) {
                                        // The actor is placed 48 left of the other unit, not
                                        // mirrored by facing, and plays the ball assets through
                                        // startMovement.
                                        actor.setPosition(BattleScreen.getOtherUnit(actor).getX() - 48, actor.getY());
                                        actor.startMovement(ballTexture, ballSprite);
                                    } else if (actor.isFrameDone()) {
                                        advancePhase();
                                    }
                                } break;
                                case 9: {
                                    if (phaseTimer == 0) {
                                        actor.startIdle(33);
                                        BattleScreen.getOtherUnit(actor).sprite = null;
                                        ResourceArchive.clearCache();
                                    } else if (actor.isFrameDone()) {
                                        levelDone = true;
                                    }
                                } break;
                            }
                        } break;
                    }
                } else {
                    switch (cutscenePhase) {
                        // The non-fatality script skips phase 0. It then walks the actor up as the
                        // kind-1 script does, plays animation 4 for 1000 and animation 15 for 200,
                        // and kicks.
                        case 0: advancePhase(); break;
                        case 1: {
                            if (phaseTimer == 0) {
                                actor.startIdle(6);
                            } else if (BattleScreen.unitDistance() > 48 && phaseTimer < 3000) {
                                actor.move(actor.facing * 21504 * GameScreen.frameTime / 1000, 0);
                            } else {
                                advancePhase();
                            }
                        } break;
                        case 2: {
                            if (phaseTimer == 0) {
                                actor.startIdle(4);
                            } else if (phaseTimer > 1000) {
                                advancePhase();
                            }
                        } break;
                        case 3: {
                            if (phaseTimer == 0) {
                                actor.startIdle(15);
                            } else if (phaseTimer > 200) {
                                advancePhase();
                            }
                        } break;
                        case 4: {
                            if (phaseTimer == 0) {
                                BattleScreen.getOtherUnit(actor).playSound(13);
                                GameScreen.vibrate(500);
                                BattleScreen.getOtherUnit(actor).startIdle(3);
                                // Precedence makes this (facing * kickParams[0]) << 8. With
                                // kickParams[0] at 2 and facing -1 that is -512. velZ takes
                                // kickParams[2] unshifted. The phase waits at least 400 and until
                                // the kicked unit has landed.
                                BattleScreen.getOtherUnit(actor).velX = actor.facing * Assets.kickParams[0] << 8;
                                BattleScreen.getOtherUnit(actor).velY = Assets.kickParams[1] << 8;
                                BattleScreen.getOtherUnit(actor).velZ = Assets.kickParams[2];
                                BattleScreen.getOtherUnit(actor).moving = false;
                                int markerX = BattleScreen.getOtherUnit(actor).getX();
                                int markerY = BattleScreen.getOtherUnit(actor).getY() - 65;
                                Effects.spawnMarker(0, markerX, markerY, BattleScreen.getOtherUnit(actor).kind == -1 ? 1 : 0);
                                CameraController.shakeTime = 300;
                            } else if (phaseTimer > 400 && BattleScreen.getOtherUnit(actor).onGround) {
                                advancePhase();
                            }
                        } break;
                        case 5: {
                            if (phaseTimer == 0) {
                                // The actor takes animation 33 and the other unit animation 8,
                                // with a camera shake. levelDone waits for the actor's animation
                                // to end.
                                actor.startIdle(33);
                                BattleScreen.getOtherUnit(actor).startIdle(8);
                                CameraController.shakeTime = 300;
                            } else if (actor.isFrameDone()) {
                                levelDone = true;
                            }
                        } break;
                    }
                }

                // phaseTimer counts the time spent in the current cutscenePhase value. If any branch
                // above advanced cutscenePhase this frame, the timer restarts at 0. So each phase's
                // "phaseTimer == 0" branch runs on that phase's first frame, and the elapsed
                // checks measure from that frame.
                if (cutscenePhase == startPhase) {
                    phaseTimer += GameScreen.frameTime;
                } else {
                    phaseTimer = 0;
                }
                break;
            }
            case 30:
                if (actor.hitActive) {
                    // awake reflects delayFrames before this frame's decrement, so control
                    // returns one frame after the delay reaches 0. Math.max stops delayFrames from
                    // going below 0.
                    actor.awake = actor.delayFrames == 0;
                    actor.delayFrames = Math.max(0, actor.delayFrames - GameScreen.frameTime);
                } else {
                    // Without a hit, the actor creeps forward at 12288, 48 << 8, per second.
                    Events.applyMotion(actor, 12288 * actor.facing * GameScreen.frameTime / 1000, 0);
                }
                break;
            case 33: {
                // This uses the same phase scheme as case 28. It unloads assets once, loads
                // restore assets for the other unit's kind, plays a shake and blow effect, swaps
                // the other unit's sprite, and sets levelDone after 2500 more.
                int startPhase = cutscenePhase;
                switch (cutscenePhase) {
                    case 0:
                        // On the first frame, every asset is released, the other unit is frozen
                        // and the actor starts animation 33. The phase advances when that
                        // animation ends.
                        if (phaseTimer == 0) {
                            if (cutscenePhase == 0) {
                                GameScreen.clearResource((byte) 2);
                                GameScreen.clearResource((byte) 3);
                                Sprite.unloadArt(Assets.attackTable[BattleScreen.getOtherUnit(actor).kind][0]);
                                handleStopEvent(BattleScreen.getOtherUnit(actor).kind);
                                Sprite.unloadArt(Assets.attackTable[actor.kind][0]);
                                handleStopEvent(actor.kind);
                                Effects.resetEffects();
                                PackedResourceStream.closeCachedStream();
                                ResourceArchive.clearCache();
                            }

                            BattleScreen.getOtherUnit(actor).awake = false;
                            actor.startIdle(33);
                            break;
                        }

                        if (actor.isFrameDone()) {
                            advancePhase();
                        }
                        break;
                    case 1:
                        // The load runs on the first frame only, and the phase advances on the
                        // next.
                        if (phaseTimer == 0) {
                            Effects.loadFightArt();
                            ResourceArchive.clearCache();
                            // Restore assets come from tables indexed by the other unit's kind.
                            Actor other = BattleScreen.getOtherUnit(actor);
                            int spriteId = Assets.restoreSpriteIds[other.kind];
                            int frameId = Assets.restoreFrameIds[other.kind];
                            // A spriteId of -1 means the kind has no restore assets, and both
                            // fields are left as they were. If the sprite load throws,
                            // spriteSet is not assigned either. Phase 3 hands whatever the
                            // fields hold to setMovement.
                            if (spriteId != -1) {
                                try {
                                    other.image = ResourceArchive.loadSheetRaw(spriteId, false);
                                    other.spriteSet = FrameSet.load(frameId, 0);
                                } catch (IOException e) {
                                }
                            }

                            ResourceArchive.clearCache();
                            break;
                        }

                        advancePhase();
                        break;
                    case 2:
                        if (phaseTimer == 0) {
                            // Shake and blow effect at the other unit, then 300 before phase 3.
                            CameraController.shakeTime = 300;
                            Effects.spawnBlow(BattleScreen.getOtherUnit(actor).getX(), BattleScreen.getOtherUnit(actor).getY());
                            break;
                        }

                        if (phaseTimer > 300) {
                            advancePhase();
                        }
                        break;
                    case 3:
                        if (phaseTimer == 0) {
                            Actor other = BattleScreen.getOtherUnit(actor);
                            // The other unit plays whatever image and spriteSet phase 1 left. Its
                            // sprite reference is then dropped, and levelDone follows 2500 later.
                            other.setMovement(other.spriteSet, other.image);
                            BattleScreen.getOtherUnit(actor).sprite = null;
                            ResourceArchive.clearCache();
                            break;
                        }

                        if (phaseTimer > 2500) {
                            levelDone = true;
                        }
                        break;
                    default:
                        break;
                }

                if (cutscenePhase == startPhase) {
                    phaseTimer += GameScreen.frameTime;
                } else {
                    phaseTimer = 0;
                }
                break;
            }
            case 34:
                // Acceleration is cleared and the actor is marked airborne on every frame. It
                // rises at 12288 per second until Y is -60 or above, then drifts back against
                // facing at 3072, 12 << 8, per second. That is -153 at frameTime 50, because
                // 153600 / 1000 truncates. animation 3 is restarted on every frame. State 34 ends
                // after 3000 by falling through 35.
                actor.clearAccel();
                actor.onGround = false;
                if (actor.getY() <= -60) {
                    Events.applyMotion(actor, -actor.facing * (3072 * GameScreen.frameTime) / 1000, 0);
                } else {
                    Events.applyMotion(actor, 0, -12288 * GameScreen.frameTime / 1000);
                }

                actor.startIdle(3);
                break;
            case 35:
                // Fall speed is 55296, 216 << 8, per second, which is 2764 per frame at frameTime
                // 50. The transition switch handles the landing.
                Events.applyMotion(actor, 0, 55296 * GameScreen.frameTime / 1000);
                break;
            case 36:
                // prevState 9 hangs for 180 before falling. Every other type starts falling at
                // once.
                if (actor.prevState != 9 || actor.stateTicks >= 180) {
                    Events.applyMotion(actor, 0, 55296 * GameScreen.frameTime / 1000);
                }
                break;
            case 100: {
                // The held target's host is pulled toward the back of this actor at 49152, 192 <<
                // 8, per second, but only while the units are more than 48 apart. The host is kept
                // on animation 3, frame 0.
                Actor host = actor.target.host;
                if (BattleScreen.unitDistance() > 48) {
                    Events.applyMotion(host, -actor.facing * 49152 * GameScreen.frameTime / 1000, 0);
                }

                host.setAnimFrame(3, 0);
                break;
            }
            case 102:
                // The actor is pinned to animation 3, frame 0, while it waits in 102.
                actor.setAnimFrame(3, 0);
                break;
            default:
                break;
        }

        // Facing changes last, so all motion this frame used the old facing.
        if (actor.canTurn()) {
            actor.facing = actor.facingTimer;
        }

    }

    /**
     * frameData holds five header entries, then one 5-entry row per frame: X offset, Y offset,
     * frame index, range and flags. Frame 2 reads entries 15 to 19. The X offset is mirrored by
     * the facing passed in, which is also stored on the target. Example: offsetX 10, facing -1 and
     * x 100 give 110. A frame past the last row throws ArrayIndexOutOfBoundsException.
     */
    private static void applyFrameData(Actor target, int[] frameData, int frame, int x, int y, int facing) {
        int base = 5 + frame * 5;
        int offsetX = frameData[base];
        int offsetY = frameData[base + 1];
        int frameIndex = frameData[base + 2];
        int range = frameData[base + 3];
        int flags = frameData[base + 4];
        target.setAnimFrame(frameIndex, range);
        target.setPosition(x + -(offsetX * facing), y + offsetY);
        target.spriteDir = flags;
        target.facing = facing;
    }

    /**
     * Does nothing to an actor already in 27 or 12, so repeated calls cannot restart either state.
     * A grounded actor slides through 27. An airborne one is knocked into 12 with velocities from
     * launchParams, X pointing against its facing.
     */
    public static void launchEntity(Actor actor) {
        if (actor.state != 27 && actor.state != 12) {
            if (actor.onGround) {
                actor.changeState(27);
            } else {
                actor.velZ = Assets.launchParams[2];
                actor.velY = Assets.launchParams[1] << 8;
                // Precedence gives (-1 * facing * launchParams[0]) << 8. Facing 1 with
                // launchParams[0] at 3 gives -768. velZ takes launchParams[2] unshifted.
                actor.velX = -1 * actor.facing * Assets.launchParams[0] << 8;
                actor.moving = false;
                actor.changeState(12);
            }
        }
    }

    /**
     * Loads the extra art a unit kind needs. Kinds -1, 4 and 5 load the victim spark art, kind 2
     * loads the effect sheet and frames used in state 26, and kind 3 loads the cursor art. Other
     * kinds load nothing. The kind-2 IOException is dropped, leaving the fields as the loads
     * before it left them.
     */
    public static void handleLoadEvent(int kind) {
        switch (kind) {
            case -1:
                Effects.loadVictimSparkArt();
                return;
            case 2:
                try {
                    effectSprite = ResourceArchive.loadSheetRaw(117440598, false);
                    effectTexture = FrameSet.load(117440544, 1);
                } catch (IOException e) {
                }
                return;
            case 3:
                Effects.loadCursorArt();
                return;
            case 4:
            case 5:
                Effects.loadVictimSparkArt();
            default:
        }
    }

    /**
     * Mirror of handleLoadEvent for the same kinds, called for both units when a cutscene starts,
     * so each kind's art is released the same way it was loaded.
     */
    public static void handleStopEvent(int kind) {
        switch (kind) {
            case -1:
                Effects.releaseVictimSparkArt();
                return;
            case 2:
                clearSpriteRefs();
                return;
            case 3:
                Effects.releaseCursorArt();
                return;
            case 4:
                Effects.releaseVictimSparkArt();
                return;
            case 5:
                Effects.releaseVictimSparkArt();
                return;
            default:
        }
    }

    /**
     * Null slots are skipped. An empty pool, or one with no matching kind, gives true, and the
     * scan stops at the first match.
     */
    public static boolean isKindAbsent(int kind) {
        int index = 0;

        for(int count = pool.length; index < count; ++index) {
            if (pool[index] != null && pool[index].kind == kind) {
                return false;
            }
        }

        return true;
    }
}
