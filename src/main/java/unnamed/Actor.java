/*
 * Runs a pooled fighter for the battle screen. initPool builds a fixed pool of eight actors,
 * create claims a slot whose phase is 0, and updateAll moves each slot through phase 1 (four
 * loading calls that read the kind's sprite, frames and tables), phase 2 (animation advance and
 * Rules.updateEntity) and phase 3 (teardown back to 0). recordInput pushes the newest key index
 * into inputHistory, and handleInput (keys) or think (random threat rolls) picks the next state,
 * which changeState applies. The Collider methods at the end forward to fillBox, fillPush,
 * onHitType and onTouched, and resolve turns an incoming Actor or Sprite hit into damage, a
 * reaction state and score. Positions and pushes are fixed point with 8 fractional bits.
 */
package unnamed;

import java.io.IOException;

public class Actor implements Collider {
   /**
    * Shifts inputHistory one slot toward its end, dropping the oldest entry, then stores this
    * call's key index at slot 0. Slot 0 therefore always holds the newest key, and matchesInput
    * walks from it toward older keys. Copying starts at the end (126 into 127 for the 128-entry
    * history), so no entry is overwritten before it has moved.
    */
   public final void recordInput() {
      byte input = this.computeInput();
      byte[] history = this.inputHistory;
      int index = history.length - 2;

      while(index >= 0) {
         history[index + 1] = history[index--];
      }

      history[0] = input;
   }

   // Index of the first active key in this actor's key table, 10 when no key is active
   private byte computeInput() {
      // Only the actor in pool slot 0 reads the key masks; for every other slot this method
      // returns 10, the no-key index.
      if(this.poolIndex == 0) {
         int table;
         // The key table follows facing and mode: facing 1 uses table 0 in mode 0 and table 2 in
         // mode 1, any other facing uses table 1 in mode 0 and table 3 in mode 1.
         if(this.facing == 1) {
            if(this.mode == 0) {
               table = 0;
            } else {
               table = 2;
            }
         } else if(this.mode == 0) {
            table = 1;
         } else {
            table = 3;
         }

         int[] keyFlags = CheatTables.KEY_MASKS[table];

         for(byte key = 0; key < keyFlags.length; ++key) {
            int mask;
            // Keys 0 to 3 (the attack keys) use the pressed mask and only register on the frame
            // they are pressed. All later keys (the directions) are tested against the held-key
            // mask, so they keep matching while held. The lowest matching key index wins.
            if(key != 0 && key != 1 && key != 2 && key != 3) {
               mask = InputFlags.heldKeys;
            } else {
               mask = InputFlags.pressedKeys;
            }

            if((keyFlags[key] & mask) != 0) {
               return key;
            }
         }
      }

      // Also returned when no mask bit matches; matchesInput counts a 10 in the history as a gap,
      // not as a key.
      return 10;
   }

    /**
     * Limit on idleTimer. idleTimer grows by GameScreen.frameTime in regenerateEnergy and is reset
     * when adjustEnergy spends energy, so regeneration only starts after this much time without
     * spending.
     */
    private static final int ENERGY_REGEN_DELAY = 3000;
    /**
     * Energy gained per 1000 units of frame time. For example, a frame time of 50 adds 50 * 19200
     * / 1000 = 960 per call.
     */
    private static final int ENERGY_REGEN_RATE = 19200;
    /**
     * Upper clamp in adjustEnergy, and the value energy gets in the last loading step.
     */
    public static final int DEFAULT_ENERGY = 25600;

    /**
     * Eleven-slot position and motion block that getStats and getPosition return as is. Slots 0
     * and 1 hold x and y shifted left by 8; setPosition writes the same values into slots 8 and 9,
     * and clearAccel zeroes slots 2, 3, 4 and 7.
     */
    public int[] stats;
    /**
     * Set by onHitType(8), by phase 2 entry and by state 102. Cleared whenever fillPush starts an
     * airborne push. Guarding, recovery, pattern choice and fillPush's jump pushes all test it.
     */
    public boolean onGround;
    protected AudioDecoder sprite;
    protected FrameSet[] animations;
    /**
     * Packed animation cursor built by FrameSet.pack or startIdle and advanced by
     * FrameSet.advanceCursor in updateAll. isFrameDone treats zero flag bits as a finished
     * animation.
     */
    public int frameState;
    public int jumpCount;
    int hitStreak;
    int damageTaken;
    int animIndex;
    /**
     * Current action state. changeState is its only writer in Actor, and it copies the old value
     * into prevState.
     */
    int state;
    /**
     * Zeroed by changeState, and by fillPush when kind 0 bounces back in state 26. resolve sets it
     * to 3500 on a projectile host. Hit windows, thresholds, recovery and turning all compare
     * against it.
     */
    protected int stateTicks;
    protected int idleCounter;
    public int chaseCounter;
    public int waitTimer;
    /**
     * Counts hits taken in the air or from knock-up attacks. From 2 on, fillPush scales the state
     * 12 push. Kind 2's canAttackNow needs the other unit's count at 0. cleanHits and blockedHits
     * below count only sweep hits.
     */
    public int hits;
    public int cleanHits;
    public int blockedHits;
    public int score;
    public int facing;
    private byte[][][] patternData;
    private int patternIndex;
    public int patternFrame;
    /**
     * Pool lifecycle: 0 is a free slot for create, 1 is loading, 2 is active and 3 is torn down by
     * the next updateAll. setState writes it last.
     */
    protected int phase = 0;
    /**
     * Shared by all actors. create needs it built already, while updateAll rebuilds it after
     * clearPool has set it to null.
     */
    protected static Actor[] pool;
    int kind;
    protected int prevState;
    /**
     * Loading step, advanced by one on each updateAll call from 0 to 4. At 4 the actor becomes
     * active.
     */
    int loadPhase;
    /**
     * Pool slot written by create. Slot 0 is the only one whose computeInput reads keys.
     */
    private int poolIndex;
    /**
     * 128 key indices with the newest at index 0. Every time a sequence is consumed it is refilled
     * with the no-key value, so that the same presses are not matched again.
     */
    protected byte[] inputHistory;
    /**
     * Either 0 or 1. It picks the key table, the move sequences and the animation pattern table.
     * Mode 1 also rewrites the pattern data while loading and is required by canCounter.
     */
    private int mode;
    /**
     * 0 makes guarding read keys 9 and 8 through computeInput; any other value makes guarding
     * follow threatened.
     */
    protected int controller;
    protected int team;
    /**
     * When set, entering phase 2 also sets attackFlag, which isGuarding requires.
     */
    protected boolean flagOnEnter;
    private boolean attackFlag;
    /**
     * Set by create. Entering phase 2 registers the actor with Events for its team only while it
     * is true.
     */
    private boolean intervalPending;
    boolean hitActive;
    boolean moving;
    protected boolean knockbackPending;
    /**
     * velX, velY and velZ hold the push that resolve or setVelocity stores and fillPush replays
     * for states 12, 19 and 22: x and y in fixed point, and the duration.
     */
    protected int velX;
    protected int velY;
    protected int velZ;
    protected int facingTimer;
    /**
     * Set to 100 while loading. applyDamage lowers it and clamps it at 0, and isDead reports 0 or
     * less.
     */
    public int hitPoints;
    public int energy;
    private int idleTimer;
    public CompactText label;
    protected Actor helper;
    protected int spriteDir;
    /**
     * Per-kind pair from Assets.throwTable. pastFirstThreshold compares stateTicks with element 0
     * and pastSecondThreshold with element 1. It stays null until loading step 3.
     */
    private int[] thresholds;
    /**
     * Grows by frame time in tickCounter and resets while airborne or in states 13 and 14. Leaving
     * state 30 also clears it. isLongIdle needs it above 200.
     */
    private int calmTimer;
    /**
     * Projectile this actor owns. resolve reaches the actor it hit through target.host, and
     * releaseTarget retires it with status 3 once it is complete.
     */
    protected Sprite target;
    protected int savedFrameIndex;
    /**
     * Per-kind key sequences for the special moves: element 0 leads to state 21, 1 to 26, 2 to 28
     * and 3 to 33. Elements 2 and 3 are tested for null when building infoLabel.
     */
    protected byte[][] animPatterns;
    boolean atLeftWall;
    boolean atRightWall;
    boolean flagged;
    protected boolean hitLanded;
    protected boolean awake;
    /**
     * While true, currentFrame and currentSprite return movementAnim and movementSprite instead of
     * the kind's own tables. Every changeState and every startIdle, startRun or startWalkBack
     * clears it.
     */
    private boolean useCustomAnim;
    private FrameSet movementAnim;
    private AudioDecoder movementSprite;
    protected boolean knockedDown;
    protected boolean inWater;
    /**
     * Set to 500 on entering state 30. A pattern step may chain only while this value lies between
     * 150 and 399.
     */
    public int delayFrames;
    CompactText infoLabel;
    /**
     * thinkTimer grows by GameScreen.frameDelta in think. When it passes thinkInterval, both are
     * rerolled or reset and threatened is rolled again.
     */
    private int thinkTimer;
    private int thinkInterval;
    private boolean threatened;
    protected boolean retreating;
    protected boolean toggleLatched;
    public AudioDecoder image;
    public FrameSet spriteSet;
    public boolean activeFlag;
    protected int lastHit;
    /**
     * Per-kind short table. Element 0 picks the projectile follow-up in resolve and the art that
     * setState(3) unloads. Element 1 is the x offset of the line drawn in states 100 and 101.
     */
    protected short[] frameTimes;
    /**
     * Only its null check is used: handleInput allows the element 0 sequence from states 6 to 9
     * only when it is not null.
     */
    protected short[] altFrameTimes;

   public Actor() {
      this.stats = new int[11];
      this.inputHistory = new byte[128];
      InputFlags.fillWithNoKey(this.inputHistory);
      // This turn succeeds because a new actor is in state 0, where canTurn allows turning, and
      // its facing starts at 0.
      this.setFacing(1);
   }

   public final void setFacing(int newFacing) {
      // Turning is refused while canTurn is false. facingTimer receives the new facing whenever
      // the turn happens.
      if(this.facing != newFacing && this.canTurn()) {
         this.facingTimer = newFacing;
         this.facing = newFacing;
      }

   }

   protected final boolean canTurn() {
      // Turning is allowed in states 0 to 3 and 102 at any time. In states 9, 12, 15, 24 and 25 it
      // is allowed only at stateTicks 0, and in state 14 only below 200. Every other state
      // refuses.
      if(this.state != 0 && this.state != 1 && this.state != 2 && this.state != 3 && (this.state != 9 || this.stateTicks != 0) && (this.state != 12 || this.stateTicks != 0) && (this.state != 14 || this.stateTicks < 200) && (this.state != 25 || this.stateTicks != 0) && (this.state != 24 || this.stateTicks != 0) && (this.state != 15 || this.stateTicks != 0) && this.state != 102) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * Returns the first pool slot whose phase is 0, set up with the given values, or null when
    * every slot is in use. pool must already be built by initPool or updateAll.
    */
   public static Actor create(int kind, int x, int y, int facing, int controller, int mode, boolean flagOnEnter, int team, boolean flag) {
      Actor actor = null;

      for(int i = 0; i < 8; i++) {
         if(pool[i].phase == 0) {
            actor = pool[i];
            actor.poolIndex = i;
            // setKind moves the slot to phase 1 with loadPhase 0 and attackFlag cleared, so
            // updateAll starts loading this kind on its next pass.
            actor.setKind(kind);
            actor.controller = controller;
            actor.mode = mode;
            actor.flagOnEnter = flagOnEnter;
            actor.team = team;
            actor.intervalPending = true;
            // Also copies the position into slots 8 and 9 and zeroes slot 7.
            actor.setPosition(x, y);
            actor.setFacing(facing);
            break;
         }
      }

      return actor;
   }

   protected final void regenerateEnergy() {
        // Example: with a frame time of 40, idleTimer first exceeds 3000 on the 76th call (3040).
        // From then on each call adds 40 * 19200 / 1000 = 768 energy, clamped by adjustEnergy.
        idleTimer += GameScreen.frameTime;
        if (idleTimer > ENERGY_REGEN_DELAY) {
            adjustEnergy((GameScreen.frameTime * ENERGY_REGEN_RATE) / 1000);
        }
    }

   protected final void adjustEnergy(int amount) {
      // A negative amount restarts the regeneration delay only while energy is still above 0, so
      // further spending at 0 does not reset idleTimer.
      if(amount < 0 && this.energy > 0) {
         this.idleTimer = 0;
      }

      this.energy += amount;
      this.energy = Math.max(this.energy, 0);
      // Clamps to 0..25600; for example, 25000 plus 1000 ends at 25600.
      this.energy = Math.min(this.energy, DEFAULT_ENERGY);
   }

    public String toString() {
        // label is assigned in the last loading step, so this is meaningful only after loading.
        return this.label.toString();
    }

   protected final void setController(int controller) {
      this.controller = controller;
   }

   protected final void setKind(int newKind) {
      boolean changed;
      // The restart is skipped only when the kind is unchanged and the actor is already active.
      // Otherwise the actor leaves Events for its team and restarts at phase 1, so kind-specific
      // data is reloaded.
      if(this.kind == newKind && this.phase == 2) {
         changed = false;
      } else {
         changed = true;
      }

      this.kind = newKind;
      if(changed) {
         Events.unregister(this, this.team);
         this.setState(1);
      }

   }

   public final void setPosition(int x, int y) {
      // Takes whole pixels and stores them shifted left by 8. For example, x 120 becomes 30720,
      // and getX shifts it back to 120.
      this.stats[0] = x << 8;
      this.stats[1] = y << 8;
      this.stats[8] = x << 8;
      this.stats[9] = y << 8;
      this.stats[7] = 0;
   }

   public static void initPool() {
      pool = new Actor[8];

      for(int i = 0; i < pool.length; ++i) {
         pool[i] = new Actor();
      }

   }

   protected final void setState(int newPhase) {
      // Runs the entry work for newPhase before storing it. Phase 1 resets attackFlag and
      // loadPhase. Phase 2 puts the actor in state 0 on the ground, registers it, and sets
      // attackFlag when flagOnEnter is set. Phase 3 unregisters and deactivates it and, when Rules
      // reports no actor of its kind, unloads its art and calls Rules.handleStopEvent.
      switch(newPhase) {
      case 1:
         this.attackFlag = false;
         this.loadPhase = 0;
         break;
      case 2:
         // Runs while the old state is still in place, so an actor that was in 24 starts run
         // animation 1 instead of idle animation 0.
         this.changeState(0);
         this.onGround = true;
         if(this.intervalPending) {
            Events.register(this, this.team);
         }

         if(this.flagOnEnter) {
            this.attackFlag = true;
         }

         this.awake = true;
         this.knockedDown = false;
         break;
      case 3:
         Events.unregister(this, this.team);
         Rules.deactivateEntity(this);
         if(Rules.isKindAbsent(this.kind)) {
            Sprite.unloadArt(this.frameTimes[0]);
            Rules.handleStopEvent(this.kind);
         }
         break;
      default:
         break;
      }

      this.phase = newPhase;
   }

   public static void clearPool() {
      // The next updateAll builds a fresh pool of eight actors.
      pool = null;
   }

   public static void updateAll() {
      // Each slot gets two passes. The first switch performs phase changes and the second does
      // that phase's per-call work. A slot that becomes active in the first pass is therefore
      // updated as active in the same call.
      if (pool == null) {
         initPool();
      }

      for (int i = 0; i < pool.length; i++) {
         Actor actor = pool[i];
         switch (actor.phase) {
            case 1:  // loading
               // The four loading steps below each take one call, so a slot created in phase 1
               // becomes active on the fifth call at the earliest.
               if (actor.loadPhase >= 4) {
                  actor.setState(2);
               }
               break;
            case 3:
               actor.setState(0);
               break;
            default:
               break;
         }

         switch (actor.phase) {
            case 1:  // loading
               switch (actor.loadPhase) {
                  case 0:
                     // loadPhase advances after this call whatever loadSprite returns.
                     actor.loadSprite();
                     actor.loadPhase++;
                     break;

                  case 1:
                     actor.loadFrames();
                     actor.loadPhase++;
                     break;

                  case 2:
                     // Step 2 does nothing except advance to step 3.
                     actor.loadPhase++;
                     break;

                  case 3:
                     // Step 3 fills hit points and energy and binds the kind's tables. It must run
                     // before think, fillHitParams or the threshold checks use patternData or
                     // thresholds.
                     actor.hitPoints = 100;
                     actor.energy = Actor.DEFAULT_ENERGY;
                     actor.frameTimes = Assets.projectileTable[actor.kind];
                     actor.altFrameTimes = Assets.airProjectileTable[actor.kind];

                     actor.patternData = Assets.patternTable[actor.kind];

                     // Mode 1 gets fixed pattern heads, and 0/1 entries of even steps become 2
                     if (actor.mode == 1 && actor.patternData != null) {
                        byte[][][] source = actor.patternData;
                        byte[][][] converted = new byte[source.length][][];

                        for (int pattern = 0; pattern < source.length; ++pattern) {
                           converted[pattern] = new byte[source[pattern].length][];

                           for (int step = 0; step < source[pattern].length; ++step) {
                              if (step == 0) {
                                 switch (pattern) {
                                    case 0:
                                       converted[pattern][step] = new byte[2];
                                       converted[pattern][step][0] = 9;
                                       converted[pattern][step][1] = 2;
                                       continue;
                                    case 1:
                                       converted[pattern][step] = new byte[2];
                                       converted[pattern][step][0] = 7;
                                       converted[pattern][step][1] = 2;
                                       continue;
                                    case 2:
                                       converted[pattern][step] = new byte[1];
                                       converted[pattern][step][0] = 2;
                                       continue;
                                    default:
                                       continue;
                                 }
                              }

                              converted[pattern][step] = new byte[source[pattern][step].length];

                              // A new array is built, so the shared Assets table is left
                              // unchanged. Example: a source step 2 of {1, 5, 0} becomes {2, 5,
                              // 2}, while step 1 {0, 3} is copied as is. Step 0 of patterns 0 to 2
                              // gets the fixed heads above.
                              for (int entry = 0; entry < source[pattern][step].length; ++entry) {
                                 byte value = source[pattern][step][entry];
                                 boolean evenStep;
                                 if (step % 2 == 0) {
                                    evenStep = true;
                                 } else {
                                    evenStep = false;
                                 }

                                 if (evenStep && (value == 0 || value == 1)) {
                                    converted[pattern][step][entry] = 2;
                                 } else {
                                    converted[pattern][step][entry] = value;
                                 }
                              }
                           }
                        }

                        actor.patternData = converted;
                     }

                     if (actor.mode == 0) {
                        // Mode 0 reads the per-kind table; mode 1 shares one table across all
                        // kinds.
                        actor.animPatterns = Assets.animPatternTableA[actor.kind];
                     } else {
                        actor.animPatterns = Assets.animPatternTableB;
                     }

                     // Create info label
                     {
                        byte[][] patterns = actor.animPatterns;
                        byte[][][] sequences = actor.patternData;
                        int kindIndex = actor.kind;

                        // Text 45 is formatted with the eight parts: the name, the encoded
                        // sequences from animPatterns, and the first three pattern head sequences,
                        // with "---" for anything absent.
                        CompactText nameLabel = AppHost.getText(45, null);

                        CompactText[] parts = new CompactText[8];

                        parts[0] = AppHost.getText(Assets.nameTextIds[kindIndex], null);

                        parts[1] = new CompactText(Rules.encodeBytes(patterns[0]));

                        parts[2] = new CompactText(Rules.encodeBytes(patterns[1]));

                        if (sequences != null) {
                           parts[3] = new CompactText(Rules.joinByteCodes(sequences[0]));
                           parts[4] = new CompactText(Rules.joinByteCodes(sequences[1]));
                           parts[5] = new CompactText(Rules.joinByteCodes(sequences[2]));
                        } else {
                           parts[3] = new CompactText("---");
                           parts[4] = new CompactText("---");
                           parts[5] = new CompactText("---");
                        }

                        // parts[6..7] come from animPatterns[2..3] unless kind 5, else "---"
                        boolean hasExtras;
                        if (kindIndex != 5) {
                           hasExtras = true;
                        } else {
                           hasExtras = false;
                        }
                        if (patterns[2] != null && hasExtras) {
                           parts[6] = new CompactText(Rules.encodeBytes(patterns[2]));
                        } else {
                           parts[6] = new CompactText("---");
                        }
                        if (patterns[3] != null && hasExtras) {
                           parts[7] = new CompactText(Rules.encodeBytes(patterns[3]));
                        } else {
                           parts[7] = new CompactText("---");
                        }

                        // infoLabel holds the formatted move list, while label holds only the name
                        // that toString returns.
                        actor.infoLabel = nameLabel.format(parts);

                        actor.label = AppHost.getText(Assets.nameTextIds[actor.kind], null);
                     }

                     actor.thresholds = Assets.throwTable[actor.kind];
                     actor.loadPhase++;
                     break;
                  default:
                     break;
               }
               break;

            // Animation is not advanced in states 18 and 19, so the frame set before entering them
            // is held. The wall signals are cleared once per tick after Rules.remove, so onHitType
            // must set them again on every tick they apply.
            case 2:  // active
               if (actor.awake) {
                  // currentFrame is null when animIndex lies outside animations or its entry had
                  // frame id -1, and then the cursor is left as it is.
                  FrameSet frameSet = actor.currentFrame();
                  if (frameSet != null && actor.state != 18 && actor.state != 19) {
                     actor.frameState = frameSet.advanceCursor(actor.frameState, GameScreen.frameTime);
                  }
               }

               Rules.updateEntity(actor);
               actor.atLeftWall = false;
               actor.atRightWall = false;
               break;
            default:
               break;
         }
      }
   }

   /**
    * Cursor value 1 restarts the chosen animation for FrameSet.advanceCursor. The index is not
    * range checked here; currentFrame later returns null for an index out of range.
    */
   public final void startIdle(int index) {
      this.useCustomAnim = false;
      this.animIndex = index;
      this.frameState = 1;
   }

   /**
    * Packs the cursor at the last frame with flag 2; startWalkBack differs only in passing flag 1.
    * The chosen animation must exist, because its frame counts are read at once.
    */
   public final void startRun(int index) {
      this.useCustomAnim = false;
      this.animIndex = index;
      FrameSet frames = this.currentFrame();
      this.frameState = FrameSet.pack(frames.getTotalCount(), frames.getFrameCount() - 1, 2);
   }

   public final void startWalkBack(int index) {
      this.useCustomAnim = false;
      this.animIndex = index;
      FrameSet frames = this.currentFrame();
      this.frameState = FrameSet.pack(frames.getTotalCount(), frames.getFrameCount() - 1, 1);
   }

   public final void setMovement(FrameSet frames, AudioDecoder image) {
      this.frameState = 1;
      this.useCustomAnim = true;
      this.movementAnim = frames;
      this.movementSprite = image;
   }

   /**
    * Same as setMovement, but the cursor is packed at the last frame of the given set with flag 2,
    * as in startRun.
    */
   public final void startMovement(FrameSet frames, AudioDecoder image) {
      this.frameState = 2;
      this.useCustomAnim = true;
      this.movementAnim = frames;
      this.movementSprite = image;
      this.frameState = FrameSet.pack(this.movementAnim.getTotalCount(), this.movementAnim.getFrameCount() - 1, 2);
   }

   private boolean loadSprite() {
      // Decodes the kind's sprite sheet. The right unit passes the kind's alternative sheet id
      // when the map equals the opponent id or BattleScreen reports targets, and every other actor
      // passes -1. An IOException returns true and leaves sprite unchanged.
      int spriteId = Assets.spriteIds[this.kind];

      try {
         int[] altIds = new int[1];
         byte[] options = new byte[1];
         boolean useAlt;
         if((BattleScreen.mapId == BattleScreen.opponentId || BattleScreen.hasTargets()) && this == BattleScreen.rightUnit) {
            useAlt = true;
         } else {
            useAlt = false;
         }

         if(useAlt) {
            altIds[0] = Assets.altSpriteIds[this.kind];
         } else {
            altIds[0] = -1;
         }

         options[0] = 0;
         this.sprite = ResourceArchive.decodeSheet(spriteId, altIds, options, false, false);
         return false;
      } catch (IOException e) {
         return true;
      }
   }

   private boolean loadFrames() {
      // The sequence table holds (frameId, frameCount) pairs, and an id of -1 leaves that
      // animation null. For example, {12, 4, -1, 0, 30, 6} gives three animations with slot 1
      // empty. Any exception returns true with the array partly filled.
      int[] sequence = Assets.frameSeqTable[this.kind];

      try {
         this.animations = new FrameSet[sequence.length / 2];

         for(int i = 0; i < sequence.length; i += 2) {
            int frameId = sequence[i];
            int frameCount = sequence[i + 1];
            if(frameId != -1) {
               this.animations[i / 2] = FrameSet.load(frameId, frameCount);
            }
         }

         return false;
      } catch (Exception e) {
         return true;
      }
   }

   final void changeState(int state) {
        // Kind 5 (the only kind isUnderwater reports) refuses states 3, 6, 7, 8, 10, 11, 16, 17
        // and 30, and the call then changes nothing. Otherwise the steps run in a fixed order:
        // clear counters for the outgoing state, reset hit and motion flags, play voice sounds,
        // then start the new state's animation and side effects. stateTicks, prevState and state
        // are written only at the end, so every branch still sees the outgoing state in
        // this.state.
        if (this.isUnderwater()) {
            if (state == 6 || state == 8 || state == 7 || state == 3 || state == 11 || state == 17
                    || state == 30 || state == 16 || state == 10) {
                return;
            }
        }

        // Leaving states 4, 5, 9, 10, 11 or 21 zeroes idleCounter. Leaving 30 wakes the actor and
        // clears calmTimer.
        switch (this.state) {
            case 4:
            case 5:
            case 9:
            case 10:
            case 11:
            case 21:
                this.idleCounter = 0;
                break;
            case 30:
                this.awake = true;
                this.calmTimer = 0;
                break;
            default:
                break;
        }

        // Every state starts with no registered touch, no blocked-hit flag and no active push, so
        // onTouched and fillPush act afresh for the new state.
        this.hitActive = false;
        this.flagged = false;
        this.hitLanded = false;
        this.moving = false;
        this.useCustomAnim = false;
        this.lastHit = 0;

        if (state == 30 || state == 4 || state == 31 || state == 9 || state == 26) {
            BattleScreen.selectedUnit = this;
        }

        switch (state) {
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 17:
                this.playSound(0);
                break;
            case 13:
                if (this.prevState == 19) {
                    this.playSound(5);
                }
                break;
            case 19: {
                Actor opponent = BattleScreen.getOtherUnit(this);
                if (opponent.kind == 2 || opponent.kind == -1) {
                    this.playSound(5);
                }
                break;
            }
            case 21:
                this.playSound(7);
                break;
            case 26:
                this.playSound(10);
                break;
            case 31:
                // Entering 31 voices sound 0 only when the units are at least 48 apart and the
                // other unit is not in state 15.
                if (BattleScreen.unitDistance() >= 48) {
                    if (BattleScreen.getOtherUnit(this).state != 15) {
                        this.playSound(0);
                    }
                }
                break;
            default:
                break;
        }

        switch (state) {
            case 0:
                BattleScreen.resetUnitHits(this);
                if (this.state == 24) {
                    this.startRun(1);
                } else {
                    this.startIdle(0);
                }
                break;
            case 1:
                // States 1, 2, 3 and 16 keep their running animation when re-entered; it restarts
                // only on a change from another state.
                if (this.state != 1) {
                    this.startIdle(6);
                }
                break;
            case 2:
                if (this.state != 2) {
                    this.startRun(6);
                }
                break;
            case 3:
                if (this.state != 3) {
                    // Coming from 25, state 3 starts run animation 5. Coming from 10 or 11 it
                    // plays animation 4 with the walk-back cursor, and from anything else
                    // animation 4 from its start.
                    if (this.state == 25) {
                        this.startRun(5);
                    } else if (this.state != 11 && this.state != 10) {
                        this.startIdle(4);
                    } else {
                        this.startWalkBack(4);
                    }
                }
                break;
            case 4:
                this.startIdle(10);
                this.toggleLatched = false;
                this.retreating = false;
                // The history is cleared on entering states 4, 5, 9, 10, 11, 17, 30 and 31, so the
                // keys that led here cannot be matched again.
                InputFlags.fillWithNoKey(this.inputHistory);
                break;
            case 5:
                this.startIdle(14);
                InputFlags.fillWithNoKey(this.inputHistory);
                break;
            case 6:
            case 8:
                this.startIdle(17);
                break;
            case 7:
                this.startIdle(19);
                break;
            case 9:
                this.startIdle(20);
                InputFlags.fillWithNoKey(this.inputHistory);
                break;
            case 10:
                this.startIdle(15);
                InputFlags.fillWithNoKey(this.inputHistory);
                break;
            case 11:
                this.startIdle(13);
                InputFlags.fillWithNoKey(this.inputHistory);
                break;
            case 12:
                this.startIdle(3);
                break;
            case 13:
                GameScreen.vibrate(500);
                CameraController.shakeTime = 300;
                this.startIdle(8);
                break;
            case 14:
                BattleScreen.resetUnitHits(this);
                this.startIdle(9);
                break;
            case 15:
                this.startIdle(2);
                break;
            case 16:
                if (this.state != 16) {
                    this.startIdle(7);
                }
                break;
            case 17:
                // helper must be set before entering 17; handleInput and think both assign it
                // first. The helper is sent to state 18.
                this.score += 2500;
                this.startIdle(16);
                this.helper.changeState(18);
                InputFlags.fillWithNoKey(this.inputHistory);
                BattleScreen.selectedUnit = this;
                break;
            case 18:
                this.onGround = false;
                this.moving = true;
                break;
            case 19:
                // Entering 19 costs 16 hit points through applyDamage (8 for kind 5), unless the
                // other unit is already out of hit points.
                this.applyDamage(16);
                this.onGround = false;
                this.moving = false;
                break;
            case 20:
                this.startIdle(33);
                break;
            case 21:
                this.chaseCounter = 0;
                this.target = null;
                if (this.onGround) {
                    this.startIdle(21);
                } else {
                    this.startIdle(27);
                }
                this.clearAccel();
                break;
            case 22:
                this.moving = true;
                this.startIdle(22);
                break;
            case 23:
                // State 23 keeps the current animation and remembers its frame index.
                this.savedFrameIndex = FrameSet.unpackIndex(this.frameState);
                break;
            case 24:
                this.startIdle(1);
                this.activeFlag = true;
                break;
            case 25:
                this.startIdle(5);
                this.activeFlag = true;
                break;
            case 26:
                this.waitTimer = 0;
                // Entry to 26 differs by kind. Kind 0 also turns around, kind 2 sets jumpCount to
                // 1, kind 3 plays animation 19 and kind 4 leaves the ground. Kinds outside 0 to 5
                // keep their animation.
                switch (this.kind) {
                    case 0:
                        this.startIdle(26);
                        this.facing = -this.facing;
                        break;
                    case 1:
                        this.startIdle(26);
                        break;
                    case 2:
                        this.startIdle(26);
                        this.jumpCount = 1;
                        break;
                    case 3:
                        this.startIdle(19);
                        break;
                    case 4:
                        this.onGround = false;
                        this.startIdle(26);
                        break;
                    case 5:
                        this.startIdle(26);
                        break;
                    default:
                        break;
                }
                break;
            case 27:
                this.startIdle(23);
                this.clearAccel();
                break;
            case 28:
            case 33:
                BattleScreen.selectedUnit = this;
                Rules.phaseTimer = 0;
                Rules.cutscenePhase = 0;
                Rules.cursorActive = false;
                break;
            case 30:
                this.delayFrames = 500;
                InputFlags.fillWithNoKey(this.inputHistory);
                // Each pattern keeps pairs of entries. The even index 2 * patternFrame holds the
                // key sequence for that step and the odd index after it holds the step data, whose
                // element 0 is the animation. For example, patternFrame 1 reads
                // patternData[patternIndex][3][0].
                this.startIdle(this.patternData[this.patternIndex][(this.patternFrame << 1) + 1][0]);
                break;
            case 31:
                if (this.retreating) {
                    this.startRun(11);
                } else {
                    this.startIdle(11);
                }
                this.toggleLatched = false;
                InputFlags.fillWithNoKey(this.inputHistory);
                break;
            case 32:
                this.clearAccel();
                this.startIdle(23);
                break;
            case 34:
                this.onGround = false;
                break;
            case 35:
                this.clearAccel();
                this.startIdle(3);
                break;
            case 36:
                this.clearAccel();
                this.startRun(19);
                break;
            case 100:
                this.startIdle(27);
                break;
            case 102:
                this.startIdle(3);
                this.onGround = true;
                // Clears the y position, and knockbackPending makes the next fillPush call
                // apply a small upward push.
                this.stats[1] = 0;
                this.knockbackPending = true;
                break;
            default:
                break;
        }

        this.stateTicks = 0;
        // prevState lets the next decisions check where the actor came from. For example,
        // handleInput refuses to re-enter 16 within 1200 stateTicks of leaving it.
        this.prevState = this.state;
        this.state = state;
    }

   protected final void clearAccel() {
      this.stats[7] = 0;
      this.stats[4] = 0;
      this.stats[2] = 0;
      this.stats[3] = 0;
   }

   /**
    * The custom movement animation takes priority. Without it, missing animations or an
    * out-of-range index give null, which render and updateAll check for.
    */
   public final FrameSet currentFrame() {
      FrameSet frames;
      if(this.useCustomAnim) {
         frames = this.movementAnim;
      } else if(this.animations != null && this.animIndex >= 0 && this.animIndex < this.animations.length) {
         frames = this.animations[this.animIndex];
      } else {
         frames = null;
      }

      return frames;
   }

   public final boolean isFrameDone() {
      boolean done;
      if(FrameSet.unpackFlags(this.frameState) == 0) {
         done = true;
      } else {
         done = false;
      }
      return done;
   }

   private byte[] nextPatternFrame() {
      byte[] frame;
      // Returns the key sequence of the next step, found at even index 2 * (patternFrame + 1), or
      // null when no step follows. For example, a pattern of 6 entries holds steps 0 to 2; at
      // patternFrame 2 the index would be 6, so null comes back.
      if(this.patternFrame + 1 << 1 >= this.patternData[this.patternIndex].length) {
         frame = null;
      } else {
         frame = this.patternData[this.patternIndex][this.patternFrame + 1 << 1];
      }

      return frame;
   }

   protected final void releaseHelper() {
      // The helper is returned to state 0 before the reference is dropped.
      if(this.helper != null) {
         this.helper.changeState(0);
         this.helper = null;
      }
   }

   protected final void releaseTarget() {
      // Only a complete projectile is retired, with status 3; an incomplete one keeps its
      // reference.
      if(this.target != null && this.target.isComplete()) {
         this.target.setStatus(3);
         this.target = null;
      }
   }

   protected final boolean isRecoveryOver() {
      // Needs a finished animation and enough time: the kind's Assets.recoveryTimes entry on the
      // ground, or 450 in the air. For example, with a recovery time of 300 a grounded actor
      // recovers at stateTicks 301 once its animation is done.
      if(this.isFrameDone() && (this.onGround && this.stateTicks > Assets.recoveryTimes[this.kind] || !this.onGround && this.stateTicks > 450)) {
         return true;
      }
      return false;
   }

   protected final int[] getThresholds() {
      return this.thresholds;
   }

   protected final boolean pastSecondThreshold() {
      // Unlike pastFirstThreshold, this also requires the animation to be done.
      if(this.isFrameDone()) {
         if(this.stateTicks > this.thresholds[1]) {
            return true;
         }
      }
      return false;
   }

   public final boolean pastFirstThreshold() {
      if(this.stateTicks > this.thresholds[0]) {
         return true;
      }
      return false;
   }

   public final void setAnimFrame(int animIndex, int frame) {
      this.animIndex = animIndex;
      // useCustomAnim is not cleared here, so while it is set the cursor is built from
      // movementAnim instead of the chosen animation.
      this.frameState = this.currentFrame().makeCursorBefore(frame);
   }

   final boolean isDead() {
      if(this.hitPoints <= 0) {
         return true;
      }
      return false;
   }

   protected final boolean isExhausted() {
      if(this.energy <= 0) {
         return true;
      }
      return false;
   }

   public final int getController() {
      return this.controller;
   }

   public final void move(int dx, int dy) {
      // dx is added in fixed-point units to x and to its copy in slot 8; y and slot 9 keep their
      // values.
      this.stats[0] += dx;
      this.stats[1] = this.stats[1];
      this.stats[8] += dx;
      this.stats[9] = this.stats[9];
   }

   public final boolean hasAttackFlag() {
      return this.attackFlag;
   }

   public final void setAttackFlag() {
      this.attackFlag = true;
   }

   public final void clearAttackFlag() {
      this.attackFlag = false;
   }

   protected final void think() {
      // Chooses states without keys. A threat chance is built from stage, selected row and round
      // and capped at 100, and threatened is rolled again each time thinkTimer passes
      // thinkInterval. Kind 5 always leaves the choice to Rules.chooseAttackState. Otherwise a
      // calm actor settles in state 0, while a threatened one reacts to the opponent's state and
      // the distance between the units, in a fixed priority order where the first rule that
      // applies ends the call.
      Actor opponent = BattleScreen.getOtherUnit(this);
      Actor partner = BattleScreen.findTarget(this);
      this.thinkTimer += GameScreen.frameDelta;
      int chance = 0;
      switch(GameScreen.getStage()) {
      case 0:
         chance += 5;
         break;
      case 1:
         chance += 20;
         break;
      case 2:
         chance += 40;
         break;
      default:
         break;
      }

      switch(GameFlow.selectedRow) {
      case 0:
         chance += 5;
         break;
      case 1:
         chance += 10;
         break;
      case 2:
         chance += 20;
         break;
      default:
         break;
      }

      switch(GameScreen.getStage()) {
      case 0:
         chance += GameFlow.round << 3;
         break;
      case 1:
         chance += GameFlow.round * 10;
         break;
      case 2:
         chance += GameFlow.round * 12;
         break;
      default:
         break;
      }

      // Example: stage 1, row 2 and round 3 give 20 + 20 + 3 * 10 = 70, so a roll below 70 sets
      // threatened. In stage 0 the round adds 8 per round through the shift.
      int limit = Math.min(100, chance);
      if(this.thinkTimer > this.thinkInterval) {
         // Because the roll happens only when the interval runs out, threatened stays fixed for a
         // whole interval of 700 to 2000.
         this.thinkInterval = RandomSource.randomInRange(700, 2000);
         this.thinkTimer = 0;
         this.threatened = RandomSource.randomInRange(0, 100) < limit;
      }

      if(this.kind == 5) {
         Rules.chooseAttackState(this);
         return;
      }

      if(!this.threatened) {
         switch(this.state) {
         case 0:
         case 1:
         case 2:
         case 3:
            // thinkTimer resets whenever it passes thinkInterval, so this 1800 test can pass only
            // while the current interval is above 1800. It then picks 26 or, if canRetreat allows,
            // 21.
            if(this.thinkTimer > 1800) {
               switch(RandomSource.randomInRange(0, 1)) {
               case 0:
                  this.changeState(26);
                  break;
               case 1:
                  if(this.canRetreat()) {
                     this.changeState(21);
                  }
                  break;
               default:
                  break;
               }
               break;
            }

            if(this.state != 0) {
               this.changeState(0);
            }
            break;
         default:
            break;
         }
      }

      if(this.threatened) {
         switch(this.state) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 16:
            // Each rule below ends the call after one changeState. A break leaves the current
            // state as it is.
            if(this.prevState == 15 && (opponent.state == 4 || opponent.state == 31)) {
               this.changeState(11);
               return;
            }

            // When the opponent is in 30 close by and this actor has just left 24 or 25, a partner
            // from BattleScreen.findTarget is handed over through state 17; without a partner the
            // actor goes to 2.
            if(opponent.state == 30 && BattleScreen.unitDistance() <= 48 && (this.prevState == 24 || this.prevState == 25)) {
               if(partner != null) {
                  this.helper = partner;
                  this.changeState(17);
                  return;
               }

               this.changeState(2);
               return;
            }

            // In BattleScreen.phase 3 only an opponent on animation 22 gets a response (33, 28 or
            // 21, in that order of preference). Otherwise the actor keeps its state.
            if(BattleScreen.phase == 3) {
               if(opponent.animIndex == 22) {
                  if(this.canSpecial()) {
                     this.changeState(33);
                     return;
                  }

                  if(this.canDash()) {
                     this.changeState(28);
                     return;
                  }

                  if(this.canRetreat()) {
                     this.changeState(21);
                     return;
                  }
               }
               break;
            }

            if(opponent.state == 1) {
               this.changeState(2);
               return;
            }

            // An opponent in 12, 13 or 14 skips all the rules below and leads to state 2.
            if(opponent.state != 12 && opponent.state != 13 && opponent.state != 14) {
               if(this.state == 3 && opponent.target != null && opponent.target.isComplete()) {
                  this.changeState(3);
                  return;
               }

               if(opponent.state == 22 && !opponent.isDead()) {
                  if(BattleScreen.unitDistance() > 45) {
                     this.changeState(1);
                     return;
                  }

                  this.changeState(10);
                  return;
               }

               if(opponent.state == 23) {
                  if(BattleScreen.unitDistance() > 45) {
                     this.changeState(1);
                     return;
                  }

                  this.changeState(10);
                  return;
               }

               // When the units are 70 to 78 apart, a roll of 10 or less picks 21 if canRetreat
               // allows.
               if(BattleScreen.unitDistance() > 69 && BattleScreen.unitDistance() < 79 && RandomSource.randomInRange(0, 100) <= 10 && this.canRetreat()) {
                  this.changeState(21);
                  return;
               }

               if(opponent.state == 21) {
                  // Against an opponent in 21 more than 96 away, kinds 0, 1 and -1 answer with 26
                  // and other kinds with 3. Closer in, the answer is 6 beyond 69 and 11 otherwise.
                  if(BattleScreen.unitDistance() > 96) {
                     if(this.kind == 1) {
                        this.changeState(26);
                        return;
                     }

                     if(this.kind == 0) {
                        this.changeState(26);
                        return;
                     }

                     if(this.kind == -1) {
                        this.changeState(26);
                        return;
                     }

                     this.changeState(3);
                     return;
                  }

                  if(BattleScreen.unitDistance() > 69) {
                     this.changeState(6);
                     return;
                  }

                  this.changeState(11);
                  return;
               }

               if(partner != null && RandomSource.randomInRange(0, 100) <= 20) {
                  this.helper = partner;
                  this.changeState(17);
                  return;
               }

               if(opponent.state == 10 && BattleScreen.unitDistance() < 45) {
                  if(opponent.stateTicks > 300) {
                     this.changeState(10);
                     return;
                  }

                  this.changeState(3);
                  return;
               }

               if(opponent.state == 5) {
                  this.changeState(11);
                  return;
               }

               if(opponent.state != 6 && opponent.state != 9) {
                  if(opponent.state == 8) {
                     if(BattleScreen.unitDistance() > 96 && this.canRetreat()) {
                        this.changeState(21);
                        return;
                     }

                     if(this.stateTicks >= 500) {
                        this.changeState(6);
                        return;
                     }

                     if(this.state != 0) {
                        this.changeState(0);
                        return;
                     }
                     break;
                  }

                  // This branch covers every case except an opponent in 7 at 75 or more away
                  // facing a kind 2 or 3 actor. In that case kind 2 goes to 26 and kind 3 keeps
                  // its state.
                  if(opponent.state != 6 && opponent.state != 7 || BattleScreen.unitDistance() < 75 || this.kind != 2 && this.kind != 3) {
                     if(BattleScreen.unitDistance() < 45) {
                        if(opponent.onGround) {
                           this.patternFrame = 0;
                           // Against a grounded opponent within 45, any pattern index from 0 to
                           // the last may be drawn, always starting at step 0.
                           this.patternIndex = RandomSource.randomInRange(0, this.patternData.length - 1);
                           this.changeState(30);
                           return;
                        }

                        // An airborne opponent within 45 gets one of four states at random: 10, 4,
                        // 5 or 11.
                        switch(RandomSource.randomInRange(0, 3)) {
                        case 0:
                           this.changeState(10);
                           break;
                        case 1:
                           this.changeState(4);
                           break;
                        case 2:
                           this.changeState(5);
                           break;
                        case 3:
                           this.changeState(11);
                           break;
                        default:
                           break;
                        }
                        return;
                     }

                     this.changeState(1);
                     return;
                  }

                  if(this.kind == 2) {
                     this.changeState(26);
                     return;
                  }
                  break;
               }

               if(opponent.stats[4] > 0 && BattleScreen.unitDistance() < 48) {
                  this.changeState(10);
                  return;
               }

               this.changeState(16);
               return;
            }

            this.changeState(2);
            return;
         case 6:
            if(this.stateTicks > 500) {
               this.changeState(9);
               return;
            }
            break;
         case 30:
            // Chaining needs hitActive from onTouched, a following step, and delayFrames between
            // 150 and 399.
            if(this.hitActive && this.nextPatternFrame() != null && this.delayFrames >= 150 && this.delayFrames < 400 && this.threatened) {
               this.advancePattern();
            }
            break;
         default:
            break;
         }
      }
   }

   private boolean canSpecial() {
       // Allowed only in BattleScreen.phase 3, while the other unit is in 22, this actor is alive
       // and activeFlag is not yet set.
       return !this.activeFlag && !this.isDead()
               && BattleScreen.phase == 3
               && BattleScreen.getOtherUnit(this).state == 22;
   }

   private void advancePattern() {
       // Re-enters 30 only while the new patternFrame is below half the pattern's length.
       // Re-entering restarts delayFrames and plays the new step's animation. energy is set
       // straight to 0 here, without going through adjustEnergy.
       this.patternFrame++;
       if (this.patternFrame < this.patternData[this.patternIndex].length / 2) {
           this.energy = 0;
           this.changeState(30);
       }
   }

   // Looks for the sequence, newest key last, in the input history starting at offset 0 or 1
   public final boolean matchesInput(byte[] sequence) {
      // Offset 1 tries again one entry older, so a sequence whose last key came one call earlier
      // still matches.
      for(int offset = 0; offset < 2; offset++) {
         byte[] history = this.inputHistory;
         int matched = 0;
         int gaps = 0;
         int repeats = 0;
         byte lastKey = -100;
         byte lastMatched = -100;
         boolean found = false;

         // Walks from the newest key toward older ones, matching the sequence from its last
         // element backward. Further copies of the key just matched only raise repeats, a 10 adds
         // a gap and ends a run, and any other key stops the search. More than 9 gaps or 6 repeats
         // stops it too, or 27 and 18 during BattleScreen.phase 3. Example: sequence {6, 9}
         // against history 9, 9, 10, 6 matches 9, counts the second 9 as a repeat, takes the 10 as
         // a gap, then matches 6. A key doubled in the sequence therefore needs a 10 between its
         // two presses.
         for(int pos = offset; pos < history.length; pos++) {
            byte key = history[pos];
            byte wanted = sequence[sequence.length - 1 - matched];
            if(lastKey != -100 && key == lastKey && repeats > 0) {
               repeats++;
            } else if(key == wanted && (repeats == 0 || lastMatched != key)) {
               matched++;
               lastKey = wanted;
               repeats++;
               gaps = 0;
               lastMatched = wanted;
            } else if(key == 10) {
               gaps++;
               repeats = 0;
            } else if(key != wanted) {
               break;
            }

            if(gaps > (BattleScreen.phase == 3 ? 3 : 1) * 9 || repeats > (BattleScreen.phase == 3 ? 3 : 1) * 6) {
               break;
            }

            if(matched == sequence.length) {
               found = true;
               break;
            }
         }

         if(found) {
            return true;
         }
      }

      return false;
   }

   protected final void handleInput() {
      // In practice mode the right unit ignores keys entirely.
      if(GameFlow.isPractice() && this == BattleScreen.rightUnit) {
         return;
      }

      byte input = this.computeInput();
      int next = -1;
      boolean clearHistory = false;
      // Tiers run in order, and the first one that picks a state wins. First come the moves from
      // states 6 to 9: kind 0 may trigger 26 there once canAttackNow allows, which for kind 0
      // means waitTimer above 2000.
      if(this.kind == 0 && this.canAttackNow() && !this.onGround && (this.state == 6 || this.state == 8 || this.state == 7 || this.state == 9) && this.matchesInput(this.animPatterns[1])) {
         next = 26;
         clearHistory = true;
      } else if(this.altFrameTimes != null && (this.state == 6 || this.state == 7 || this.state == 8 || this.state == 9 || this.state == 36 && this.prevState == 9) && this.matchesInput(this.animPatterns[0])) {
         next = 21;
         clearHistory = true;
      }

      if(next == -1) {
         switch(this.state) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 16:
            // From neutral states the sequences are tried from rarest to most common: 33, 28, 26,
            // a partner handover to 17, 21, a pattern start, then the plain sequences for 16, 11
            // and 5.
            if(this.canSpecial() && this.matchesInput(this.animPatterns[3])) {
               next = 33;
               clearHistory = true;
               break;
            }

            if(this.canDash() && this.matchesInput(this.animPatterns[2])) {
               next = 28;
               clearHistory = true;
               break;
            }

            if(this.canAttackNow() && this.matchesInput(this.animPatterns[1])) {
               next = 26;
               clearHistory = true;
               break;
            }

            if(BattleScreen.findTarget(this) != null && this.matchesInput(this.getMoveSequence(4))) {
               this.helper = BattleScreen.findTarget(this);
               if(this.helper != null) {
                  next = 17;
                  clearHistory = true;
               }
               break;
            }

            if(this.canRetreat() && this.matchesInput(this.animPatterns[0])) {
               next = 21;
               clearHistory = true;
               break;
            }

            // Starting a pattern needs the units within 48, a state other than 3, and a grounded
            // opponent, which findPattern checks itself. findPattern runs twice, once to test and
            // once to store the index.
            if(BattleScreen.unitDistance() < 48 && this.state != 3 && this.findPattern() >= 0) {
               this.patternIndex = this.findPattern();
               this.patternFrame = 0;
               next = 30;
               clearHistory = true;
               break;
            }

            if(this.matchesInput(this.getMoveSequence(0)) && !this.isExhausted()) {
               // Re-entering 16 is refused within 1200 stateTicks of leaving it, and the break
               // also skips the sequences for 11 and 5.
               if(this.prevState == 16 && this.stateTicks <= 1200) {
                  break;
               }

               next = 16;
               break;
            }

            if(this.matchesInput(this.getMoveSequence(3))) {
               next = 11;
               break;
            }

            if(this.matchesInput(this.getMoveSequence(2))) {
               next = 5;
            }
            break;
         case 27:
            // State 27 allows the 26 and 21 sequences only while the other unit's hitStreak is
            // above 0.
            if(BattleScreen.getOtherUnit(this).hitStreak > 0) {
               if(this.canAttackNow() && this.matchesInput(this.animPatterns[1])) {
                  next = 26;
                  clearHistory = true;
                  break;
               }

               if(this.canRetreat() && this.matchesInput(this.animPatterns[0])) {
                  next = 21;
                  clearHistory = true;
               }
            }
            break;
         default:
            break;
         }
      }

      if(next == -1) {
         switch(this.state) {
         case 0:
            if(this.matchesInput(this.getMoveSequence(1))) {
               next = 4;
            }

            if(next == -1) {
               // Single keys in state 0: 4 goes to 8, 5 to 7, 6 to 6, 7 to 1, 8 to 3 and 9 to 2.
               // State 3 uses the same map except key 8, which changes nothing there.
               switch(input) {
               case 4:
                  next = 8;
                  break;
               case 5:
                  next = 7;
                  break;
               case 6:
                  next = 6;
                  break;
               case 7:
                  next = 1;
                  break;
               case 8:
                  next = 3;
                  break;
               case 9:
                  next = 2;
                  break;
               default:
                  break;
               }
            }
            break;
         case 1:
            // States 1 and 2 last only while their key (7 or 9) is the current input and
            // attackFlag is set; otherwise they fall back to 0.
            if(input == 7 && this.attackFlag) {
               break;
            }

            next = 0;
            break;
         case 2:
            if(input == 9 && this.attackFlag) {
               break;
            }

            next = 0;
            break;
         case 3:
            if(this.matchesInput(this.getMoveSequence(1))) {
               next = 10;
            }

            if(next == -1) {
               switch(input) {
               case 4:
                  next = 8;
                  break;
               case 5:
                  next = 7;
                  break;
               case 6:
                  next = 6;
                  break;
               case 7:
                  next = 1;
                  break;
               case 9:
                  next = 2;
                  break;
               default:
                  break;
               }
            }
            break;
         case 4:
            // State 4 turns into 31 on the same sequence after 200 stateTicks, never for kind 5.
            if(this.matchesInput(this.getMoveSequence(1)) && this.stateTicks > 200 && !this.isUnderwater()) {
               next = 31;
            }
            break;
         case 6:
         case 7:
         case 8:
            // Attack keys 0, 1 and 2 during 6, 7 or 8 lead to 9 and clear the history.
            if(input != 2 && input != 0 && input != 1) {
               break;
            }

            next = 9;
            clearHistory = true;
            break;
         case 14:
            switch(input) {
            case 4:
               next = 8;
               break;
            case 5:
               next = 7;
               break;
            case 6:
               next = 6;
               break;
            default:
               break;
            }
            break;
         case 16:
            switch(input) {
            case 4:
               next = 8;
               break;
            case 5:
               next = 7;
               break;
            case 6:
               next = 6;
               break;
            case 8:
               next = 3;
               break;
            case 9:
               next = 2;
               break;
            default:
               break;
            }

            // State 16 falls back to 0 unless a mapped key moved it or key 7 is the current input.
            if(next == -1 && this.computeInput() != 7) {
               next = 0;
            }
            break;
         case 30: {
            byte[] frame;
            if(this.hitActive && (frame = this.nextPatternFrame()) != null && this.delayFrames >= 150 && this.delayFrames < 400 && this.matchesInput(frame)) {
               this.advancePattern();
            }
            break;
         }
         case 31:
            // retreating flips once per entry into 31; toggleLatched stays set until the next
            // entry into 4 or 31 clears it.
            if(this.matchesInput(this.getMoveSequence(1)) && !this.toggleLatched) {
               this.retreating = !this.retreating;
               this.toggleLatched = true;
            }
            break;
         default:
            break;
         }
      }

      if(clearHistory) {
         // The history is cleared before changeState so the consumed sequence cannot match again
         // on the next call.
         InputFlags.fillWithNoKey(this.inputHistory);
      }

      if(next != -1) {
         this.changeState(next);
      }
   }

   private int findPattern() {
      // Returns the first pattern whose step 0 sequence matches the history, or -1 when there is
      // no pattern data or the opponent is in the air.
      if(this.patternData != null && BattleScreen.getOtherUnit(this).onGround) {
         for(int i = 0; i < this.patternData.length; i++) {
            if(this.matchesInput(this.patternData[i][0])) {
               return i;
            }
         }
         return -1;
      }
      return -1;
   }

   private boolean canDash() {
       // Needs BattleScreen.phase 3, an opponent in 22, a living actor and canRetreat. Kind 2 also
       // needs the units under 96 apart.
       boolean canDo = true;
       if (this.isDead() || BattleScreen.phase != 3
               || BattleScreen.getOtherUnit(this).state != 22 || !this.canRetreat()) {
           canDo = false;
       }
       if (canDo) {
           switch (this.kind) {
               case 2:
                   canDo = BattleScreen.unitDistance() < 96;
                   break;
               default:
                   break;
           }
       }
       return canDo;
   }

   final void resetInput() {
      InputFlags.fillWithNoKey(this.inputHistory);
   }

   protected final AudioDecoder currentSprite() {
      AudioDecoder sprite;
      if(this.useCustomAnim) {
         sprite = this.movementSprite;
      } else {
         sprite = this.sprite;
      }
      return sprite;
   }

   public final void render(Canvas2 g) {
      // World x and y come from the fixed-point stats through getX and getY. Screen space
      // subtracts the camera's left edge less GameScreen.viewX, and the camera's screen y.
      int screenX = this.getX() - (CameraController.viewLeft - GameScreen.viewX);
      int screenY = this.getY() - CameraController.getScreenY();
      FrameSet frameSet = this.currentFrame();
      AudioDecoder sprite = this.currentSprite();
      if (sprite != null && frameSet != null) {
         // Draw flags are 0 when facing 1 and 4 otherwise. In state 18 spriteDir is used instead,
         // and for facing -1 it is remapped 0 to 4, 1 to 7, 2 to 6 and 3 to 5.
         int overrideFlags = this.facing == 1 ? 0 : 4;
         if (this.state == 18) {
            overrideFlags = this.spriteDir;
            if (this.facing == -1) {
               switch (overrideFlags) {
                  case 0: overrideFlags = 4; break;
                  case 1: overrideFlags = 7; break;
                  case 2: overrideFlags = 6; break;
                  case 3: overrideFlags = 5; break;
                  default: break;
               }
            }
         }

         // Line from this actor to its target
         if (this.state == 100 || this.state == 101) {
            g.setColor(9985856);
            int targetX = (this.target.position[0] >> 8) - (CameraController.viewLeft - GameScreen.viewX);
            int targetY = (this.target.position[1] >> 8) - CameraController.getScreenY();
            // The line starts frameTimes[1] pixels ahead of the actor along its facing. It is
            // drawn at targetY and one pixel above, so it is two pixels thick.
            g.drawLine(screenX + this.frameTimes[1] * this.facing, targetY - 1, targetX, targetY - 1);
            g.drawLine(screenX + this.frameTimes[1] * this.facing, targetY, targetX, targetY);
         }

         if (this.inWater) {
            // inWater shakes x by 2 either way with the blink phase and is cleared after each
            // draw, so it must be set again for every frame it should apply to.
            screenX += 2 * (GameScreen.blinkPhase ? 1 : -1);
         }
         this.inWater = false;

         frameSet.drawFrames(this.frameState, sprite, screenX, screenY, overrideFlags);
      }
   }

   public final boolean isInvulnerable() {
      boolean invulnerable;
      // True while knockedDown, in state 23, or for kind -1 in state 26.
      if(!this.knockedDown && this.state != 23 && (this.state != 26 || this.kind != -1)) {
         invulnerable = false;
      } else {
         invulnerable = true;
      }
      return invulnerable;
   }

   public final int[] getStats() {
      return this.stats;
   }

    public final boolean fillHitParams(int[] ioParams) {
        // Describes this actor's current attack for resolve. Slots 0 and 1 get the push in fixed
        // point, 2 the state, 3 the push duration, 4 the flag bits and 5 the damage. Flag bits:
        // 256 knock up, 128 knock back, 2 guard break, 8192 shake, 2048 side spark, 4096 centre
        // spark, 1 launch. A sweep sets both 4 and 16384, so resolve treats it as a low hit.
        short[] push = Assets.pushDefault;
        boolean knockUp = false;
        boolean knockBack = false;
        boolean guardBreak = false;
        boolean shake = false;
        boolean sparkSide = false;
        boolean sparkCenter = false;
        boolean launch = false;
        boolean sweep = false;
        int damage = 0;

        if (this.state == 26) {
            switch (this.kind) {
                case 0:
                    push = Assets.pushKnockdown0;
                    damage = 13;
                    knockBack = true;
                    break;
                case 1:
                    push = Assets.pushKnockdown1;
                    damage = 12;
                    knockUp = true;
                    break;
                case 2:
                    launch = true;
                    break;
                case 3:
                    push = Assets.pushHeavy;
                    damage = 15;
                    sparkSide = true;
                    knockUp = true;
                    shake = true;
                    break;
                case 4:
                    push = Assets.pushHeavy;
                    damage = 17;
                    sparkSide = true;
                    knockUp = true;
                    shake = true;
                    break;
                case 5:
                    push = Assets.pushSpecial;
                    damage = 14;
                    sparkSide = true;
                    knockUp = true;
                    shake = true;
                    guardBreak = true;
                    break;
                default:
                    break;
            }
        } else {
            switch (this.state) {
                case 4:
                case 31:
                    sparkSide = true;
                    damage = 5;
                    if (this.kind == 5) {
                        push = Assets.pushSpecial;
                        damage = 14;
                        knockUp = true;
                        shake = true;
                        guardBreak = true;
                    }
                    break;
                case 5:
                    damage = 15;
                    if (this.kind == 5) {
                        push = Assets.pushSpecial;
                        knockUp = true;
                        damage = 14;
                        shake = true;
                        guardBreak = true;
                        sparkSide = true;
                    }
                    break;
                case 9:
                    push = Assets.pushMidKick;
                    knockUp = true;
                    damage = 14;
                    shake = true;
                    sparkSide = true;
                    break;
                case 10:
                    push = Assets.pushLowBlock;
                    knockUp = true;
                    damage = 20;
                    shake = true;
                    sparkCenter = true;
                    break;
                case 11:
                    push = Assets.pushThrow;
                    knockUp = true;
                    damage = 10;
                    sweep = true;
                    break;
                case 30: {
                    // Step data for pattern hits: element 1 is the hit window start (see fillBox),
                    // 2 the damage, 3 the push (1 light, 2 heavy, any value above 0 also knocks
                    // up) and 4 the spark (1 side, 2 centre). For example, {25, 10, 8, 2, 1} deals
                    // 8 with the heavy push and a side spark.
                    byte[] selData = this.patternData[this.patternIndex][(this.patternFrame << 1) + 1];
                    if (selData[3] == 1) {
                        push = Assets.pushLight;
                    } else if (selData[3] == 2) {
                        push = Assets.pushHeavy;
                    }
                    shake = true;
                    knockUp = selData[3] > 0;
                    damage = selData[2];
                    sparkSide = selData[4] == 1;
                    sparkCenter = selData[4] == 2;
                    break;
                }
                default:
                    break;
            }
        }

        if (this.kind == 5) {
            // Kind 5 deals double. applyDamage halves what a kind 5 target takes, so two kind 5
            // actors end at the listed value.
            damage <<= 1;
        }

        ioParams[0] = push[0] << 8;
        ioParams[1] = push[1] << 8;
        ioParams[3] = push[2];
        ioParams[5] = damage;
        ioParams[4] = (knockUp ? 256 : 0);
        ioParams[4] |= (knockBack ? 128 : 0);
        ioParams[4] |= (guardBreak ? 2 : 0);
        ioParams[4] |= (shake ? 8192 : 0);
        ioParams[4] |= (sparkSide ? 2048 : 0);
        ioParams[4] |= (sparkCenter ? 4096 : 0);
        ioParams[4] |= (launch ? 1 : 0);
        ioParams[4] |= (sweep ? 4 : 0);
        ioParams[4] |= (sweep ? 16384 : 0);
        ioParams[2] = this.state;
        return true;
    }

    public final boolean fillBox(int space, int[] out, int offset) {
        // Space 0 asks for the body box and space 1 for the attack box. The box is relative to the
        // actor: y edges at 0 and 3, x edges at 1 and 2. For facing -1 the x edges are negated and
        // swapped. Example: box {-60, -10, 20, 0} at x 100 facing -1 gives x from 80 to 110.
        // Returns false when no box applies.
        int centerX = this.getX();
        int centerY = this.getY();
        short[] box = null;

        switch (space) {
            case 0:
                switch (this.state) {
                    case 3:
                    case 11:
                    case 13:
                    case 14:
                        box = Assets.bodyBoxLow;
                        break;
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 35:
                    case 36:
                        box = Assets.bodyBoxAttack;
                        break;
                    case 21:
                        box = this.onGround ? Assets.bodyBoxStand : Assets.bodyBoxAttack;
                        break;
                    case 26:
                        if (this.kind == 1) {
                            box = Assets.knockdownBodyBox1;
                        } else if (this.kind == 3) {
                            box = Assets.knockdownBodyBox3;
                        } else if (this.kind == -1) {
                            return false;
                        } else if (this.kind == 5) {
                            box = Assets.bodyBoxLow;
                        } else {
                            box = Assets.knockdownBodyBox;
                        }
                        break;
                    case 28:
                        return false;
                    default:
                        box = Assets.bodyBoxStand;
                        break;
                }
                break;
            case 1:
                // Once onTouched sets hitActive, no attack box is given until changeState clears
                // it, so an attack connects at most once per state entry.
                if (this.hitActive) {
                    return false;
                }
                switch (this.state) {
                    case 4:
                    case 31:
                        if (this.inAnimWindow(200)) {
                            box = Assets.swingHitBoxes[this.kind];
                        }
                        break;
                    case 5:
                        if (this.inAnimWindow(290)) {
                            box = Assets.sweepHitBoxes[this.kind];
                        }
                        break;
                    case 9:
                        if (this.stateTicks > 80) {
                            box = Assets.midKickHitBoxes[this.kind];
                        }
                        break;
                    case 10:
                        if (this.inAnimWindow(200)) {
                            box = Assets.lowBlockHitBox;
                        }
                        break;
                    case 11:
                        if (this.inAnimWindow(300)) {
                            box = Assets.throwHitBoxes[this.kind];
                        }
                        break;
                    case 26:
                        if (this.kind == 1 && this.stateTicks > 100) {
                            box = Assets.knockdownHitBox1;
                        } else if (this.kind == 0) {
                            box = Assets.knockdownHitBox0;
                        } else if (this.kind == 3) {
                            if (this.animIndex == 26) {
                                box = Assets.knockdownHitBox3;
                            }
                        } else if (this.kind == 4 && this.stateTicks > 0) {
                            box = Assets.knockdownHitBox4;
                        } else if (this.kind == 5 && this.stateTicks > 250) {
                            box = Assets.knockdownHitBox5;
                        } else if (this.kind == 2 && this.stateTicks > 250) {
                            box = Assets.knockdownHitBox2;
                        }
                        break;
                    case 30: {
                        byte[] selData = this.patternData[this.patternIndex][(this.patternFrame << 1) + 1];
                        // A pattern hit opens at 20 times element 1 of the step data and lasts
                        // 200. For example, a value of 10 covers stateTicks 200 to 399.
                        if (this.stateTicks >= 20 * selData[1] &&
                            this.stateTicks < 20 * selData[1] + 200) {
                            box = Assets.patternHitBox;
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        if (box != null) {
            out[offset] = centerY + box[0];
            out[offset + 3] = centerY + box[3];
            if (this.facing == 1) {
                out[offset + 1] = centerX + box[1];
                out[offset + 2] = centerX + box[2];
            } else {
                out[offset + 1] = centerX + -box[2];
                out[offset + 2] = centerX + -box[1];
            }
            return true;
        }
        return false;
    }

    private boolean inAnimWindow(int duration) {
        // A window of 140 starting at duration; for example, 200 covers stateTicks 200 to 339.
        return this.stateTicks >= duration && this.stateTicks < duration + 140;
    }

   public final int getFrameOffset(int space) {
      byte result;
      // Returns 0 in states 18 and 19 and 1 otherwise.
      if(this.state != 18 && this.state != 19) {
         result = 1;
      } else {
         result = 0;
      }
      return result;
   }

   public final boolean fillPush(int[] out, int offset) {
      // Writes a push for the collider: 5 at out[offset], then delay, duration, and x and y in
      // fixed point. The checks run in order and a later one overrides an earlier one: a pending
      // knockback replaces the kind 0 state 26 or kind -1 state 17 pushes with its own delay-120,
      // duration-100 push.
      boolean apply = false;
      int delay = 0;
      int duration = 0;
      int pushX = 0;
      int pushY = 0;

      boolean result;
      if(this.state == 26) {
         switch(this.kind) {
         case 0:
            if(!this.moving) {
               // flagged is set by resolve when this actor's attack was blocked. It turns the
               // forward leap into a backward hop and restarts stateTicks. The leap happens only
               // once per entry because moving is then set.
               if(this.flagged) {
                  pushX = -(3072 * this.facing);
                  pushY = 15360;
                  duration = 800;
                  this.onGround = false;
                  apply = true;
                  this.moving = true;
                  this.stateTicks = 0;
               } else {
                  pushX = 24576 * this.facing;
                  pushY = 6144;
                  duration = 500;
                  this.onGround = false;
                  apply = true;
                  this.moving = true;
               }
            }
            break;
         default:
            break;
         }
      } else if(this.state == 17 && this.kind == -1 && this.onGround && this.stateTicks < 750 && this.stateTicks > 100) {
         pushX = -(3072 * this.facing);
         pushY = 24576;
         duration = 750;
         this.onGround = false;
         apply = true;
         this.moving = true;
      }

      if(this.knockbackPending) {
         delay = 120;
         duration = 100;
         pushX = 0;
         pushY = -512;
         this.knockbackPending = false;
         apply = true;
      } else if(this.onGround && (this.state == 8 || this.state == 7 || this.state == 6)) {
         // State 7 gives no x push, 6 pushes along facing and 8 against it, each with 21504 in x
         // and y for 800.
         int direction = this.state == 7?0:this.facing;
         if(this.state == 8) {
            direction = -direction;
         }

         pushX = direction * 21504;
         pushY = 21504;
         duration = 800;
         this.onGround = false;
         apply = true;
      } else if((this.state == 12 || this.state == 19 || this.state == 22) && !this.moving) {
         // From the second counted hit on, state 12 replays the stored push at 204/256, about 80
         // percent. For example, velX 25600 becomes 20400.
         if(this.state == 12 && this.hits >= 2) {
            duration = this.velZ * 204 >> 8;
            pushX = this.velX * 204 >> 8;
            pushY = this.velY * 204 >> 8;
         } else {
            duration = this.velZ;
            pushX = this.velX;
            pushY = this.velY;
         }

         this.onGround = false;
         // moving makes the stored push apply once per entry; setVelocity clears it to arm the
         // push again.
         this.moving = true;
         apply = true;
      }

      if(apply) {
         out[offset] = 5;
         out[offset + 1] = delay;
         out[offset + 2] = duration;
         out[offset + 3] = pushX;
         out[offset + 4] = pushY;
         result = true;
      } else {
         result = false;
      }

      return result;
   }

    /**
     * This method reads the attacker's hit description into hitParams, overwriting it, and then
     * sets this actor's reaction. A blocked hit returns early, before the hit sounds, the
     * attacker's score, the camera shake and the facing change.
     */
    public final int resolve(Collider attacker, int[] hitParams, int[] outCollision) {
        BattleScreen.pendingTarget = this;
        if (attacker instanceof Actor) {
            Actor hitter = (Actor)attacker;
            hitter.fillHitParams(hitParams);
            int damage = hitParams[5];
            BattleScreen.incrementHits(this);
            int reaction = 15;
            int flags = hitParams[4];
            boolean knockUp = (flags & 256) != 0;
            boolean low = (flags & 4) != 0;
            boolean knockBack = (flags & 128) != 0;
            boolean guardBreak = (flags & 2) != 0;
            boolean launch = (flags & 1) != 0;
            boolean sweep = (flags & 16384) != 0;
            int hitterFacing = hitter.facing;
            // The stored push is signed by the attacker's facing, and fillPush replays it for the
            // reaction state.
            this.velX = hitParams[0] * hitterFacing;
            this.velY = hitParams[1];
            this.velZ = hitParams[3];
            // An airborne target or a knock-up hit uses reaction 12 and counts toward hits, which
            // fillPush uses to weaken repeat juggles. Knock back only applies on the ground,
            // and launch overrides both.
            if (!this.onGround || knockUp) {
                reaction = 12;
                this.hits++;
            }
            if (reaction != 12 && knockBack) {
                reaction = 27;
            }
            if (launch) {
                reaction = 34;
            }
            boolean blocked = false;
            // Both guarding and a counter lead to a block reaction: 27 on a guard break, 24 for a
            // high hit the actor does not also guard low against, and 25 otherwise.
            if (!this.isGuarding(low) && !this.canCounter(low)) {
                this.changeState(reaction);
            } else {
                if (guardBreak) {
                    this.changeState(27);
                } else if (!low && !this.guardsLow()) {
                    this.changeState(24);
                } else {
                    this.changeState(25);
                }
                blocked = true;
            }
            if (damage > 0) {
                // A blocked hit deals a third of the damage, doubled first when it was a counter.
                // For example, damage 15 gives 5 on a plain block and 10 on a counter.
                if (blocked) {
                    if (this.canCounter(low)) {
                        damage <<= 1;
                    }
                    this.applyDamage(damage / 3);
                } else {
                    this.applyDamage(damage);
                }
                // hitLanded is set for any hit with damage, blocked or not.
                hitter.hitLanded = true;
            }
            if (sweep) {
                if (blocked) {
                    this.blockedHits++;
                } else {
                    this.cleanHits++;
                }
            }
            if (blocked) {
                hitter.flagged = true;
                if (BattleScreen.getOtherUnit(this).state == 26) {
                    BattleScreen.getOtherUnit(this).playSound(12);
                } else {
                    this.playSound(1);
                }
                return 0;
            }
            switch (hitter.state) {
                case 4:
                case 31:
                    this.playSound(2);
                    break;
                case 5:
                case 11:
                    this.playSound(5);
                    break;
                case 9:
                    this.playSound(5);
                    break;
                case 10:
                    GameScreen.vibrate(100);
                    this.playSound(6);
                    break;
                case 26:
                    if (BattleScreen.getOtherUnit(this).kind == 5) {
                        this.playSound(6);
                        break;
                    }
                    if (BattleScreen.getOtherUnit(this).kind == 1) {
                        this.playSound(5);
                        break;
                    }
                    BattleScreen.getOtherUnit(this).playSound(11);
                    break;
                case 30:
                    if (!knockUp && hitter.animIndex != 25) {
                        this.playSound(5);
                        break;
                    }
                    this.playSound(6);
                    break;
                default:
                    break;
            }
            switch (hitter.state) {
                case 4:
                case 31:
                    hitter.score += 500;
                    break;
                case 5:
                    hitter.score += 2000;
                    break;
                case 9:
                    hitter.score += 2000;
                    break;
                case 10:
                    hitter.score += 2000;
                    break;
                case 11:
                    hitter.score += 1000;
                    break;
                case 26:
                    hitter.score += 2000;
                    break;
                case 30:
                    hitter.score += 500;
                    break;
                default:
                    break;
            }
            if ((flags & 8192) != 0) {
                CameraController.shakeTime = 300;
            }
            // After an unblocked hit the target turns toward the attacker. A centre spark takes
            // precedence over a side spark, and the marker spawns at y minus 65.
            this.facing = -hitterFacing;
            int effect = -1;
            if ((flags & 4096) != 0) {
                effect = 0;
            } else if ((flags & 2048) != 0) {
                effect = this.facing == 1 ? 2 : 1;
            }
            if (effect >= 0) {
                Effects.spawnMarker(effect, this.getX(), this.getY() - 65, this.kind == -1 ? 1 : 0);
            }
            return 0;
        }

        if (attacker instanceof Sprite) {
            Sprite proj = (Sprite)attacker;
            // Projectiles test only the high guard, and damage comes from ItemTables.DAMAGE by
            // projectile type. Type 0 shows a side marker only when not blocked.
            boolean blocking = this.isGuarding(false);
            int damage = ItemTables.DAMAGE[proj.type];
            int ownFacing = this.facing;
            int effect;
            switch (proj.type) {
                case 0:
                    if (!blocking) {
                        effect = ownFacing == -1 ? 2 : 1;
                        break;
                    }
                default:
                    effect = -1;
                    break;
            }
            if (damage > 0) {
                BattleScreen.incrementHits(this);
                GameScreen.vibrate(100);
            }
            // A projectile hit that is not blocked hands the projectile to this actor as host. The
            // owner's frameTimes[0] then picks the follow-up for the owner and the host.
            // setMode(1) runs before the type tests below; it does not change the type.
            if (!blocking && !this.canCounter(false)) {
                proj.owner.score += 2000;
                this.applyDamage(damage);
                if (proj.owner != null && proj.owner.kind == -1) {
                    this.playSound(14);
                } else {
                    proj.owner.playSound(8);
                }
                if (!proj.done) {
                    proj.host = this;
                    Actor owner = proj.owner;
                    short ownerType = owner.frameTimes[0];
                    if (ownerType == 0) {
                        if (owner.state == 21) {
                            owner.changeState(101);
                            owner.target.host.changeState(102);
                        }
                    } else if (ownerType == 1) {
                        if (owner.target.host.state == 23) {
                            owner.changeState(23);
                            owner.target.host.stateTicks = 3500;
                        } else {
                            if (owner.state != 23 && owner.state == 21) {
                                owner.changeState(0);
                            }
                            owner.target.host.changeState(23);
                        }
                    } else if (ownerType == 2) {
                        owner.target.host.changeState(27);
                    }
                    proj.done = true;
                    proj.setMode(1);
                    // Type 3 snaps to its host at y minus 9 and faces away from the host's facing.
                    // Type 6 puts the host in 12 with the special push. Types 4 and 5 send a
                    // grounded host to 27 and an airborne one to 12 with the heavy push.
                    if (proj.type == 3) {
                        proj.setPosition(proj.host.getX(), proj.host.getY() - 9);
                        proj.direction = -proj.host.facing;
                    } else if (proj.type != 5 && proj.type != 4) {
                        if (proj.type == 6) {
                            proj.host.changeState(12);
                            proj.host.setVelocity(Assets.pushSpecial);
                        }
                    } else if (proj.host.onGround) {
                        proj.host.changeState(27);
                    } else {
                        proj.host.changeState(12);
                        proj.host.setVelocity(Assets.pushHeavy);
                    }
                }
            } else {
                if (this.state != 3 && this.state != 3) {
                    this.changeState(24);
                } else {
                    this.changeState(25);
                }
                // A blocked projectile still deals a third of its damage. Unless already spent, it
                // switches to mode 2, or to mode 1 for types 4 and 5; types 1, 3, 4, 5 and 6 also
                // take this actor as host.
                this.applyDamage(damage / 3);
                if (!proj.done) {
                    proj.done = true;
                    if (proj.type == 3) {
                        proj.host = this;
                        proj.setPosition(proj.host.getX(), proj.host.getY() - 9);
                        proj.direction = -proj.host.facing;
                        proj.setMode(2);
                    } else if (proj.type == 1) {
                        proj.host = this;
                        proj.setPosition(proj.host.getX(), proj.getY());
                        proj.setMode(2);
                    } else if (proj.type == 6) {
                        proj.host = this;
                        this.changeState(27);
                        proj.setMode(2);
                    } else if (proj.type == 5 || proj.type == 4) {
                        proj.host = this;
                        proj.setMode(1);
                    } else {
                        proj.setMode(2);
                    }
                }
                if (proj.owner == null) {
                    this.playSound(1);
                } else {
                    proj.owner.playSound(9);
                }
            }
            if (effect >= 0) {
                Effects.spawnMarker(effect, this.getX(), this.getY() - 65, this.kind == -1 ? 1 : 0);
            }
            return 0;
        }
        return 0;
    }

    public final boolean playSound(int soundIndex) {
        // Indexed by kind and sound slot; a -1 entry means this kind has no such sound, and the
        // method returns false.
        byte cmd = Assets.voiceSoundIds[this.kind][soundIndex];
        if (cmd == -1) return false;
        Audio.playSound(cmd);
        return true;
    }

   /**
    * The actor guards only when attackFlag is set and it stands on the ground in a neutral or
    * recovering state. Slot-0 control (controller 0) then needs key 9, and other actors need
    * threatened. A low hit is only guarded by the guardsLow condition.
    */
   protected final boolean isGuarding(boolean low) {
      if(this.attackFlag && this.isGuardReady()) {
         if((this.controller == 0 ? this.computeInput() == 9 : this.threatened) && !low || this.guardsLow()) {
            return true;
         }
      }

      return false;
   }

   /**
    * For controller 0 this depends on key 8 being the current input; otherwise it follows
    * threatened.
    */
   private boolean guardsLow() {
      boolean result = false;

      if(this.controller == 0) {
         if(this.computeInput() == 8) {
            result = true;
         }
      } else {
         result = this.threatened;
      }

      return result;
   }

   private boolean isGuardReady() {
      boolean result = false;
      // Guarding and countering both need the ground and one of the states 0, 1, 2, 3, 14, 16, 24,
      // 25 or 27.
      if(this.onGround
         && (this.state == 2
         || this.state == 0
         || this.state == 1
         || this.state == 3
         || this.state == 16
         || this.state == 14
         || this.state == 27
         || this.state == 25
         || this.state == 24)) {
         result = true;
      }

      return result;
   }

   /**
    * Requires mode 1 and controller 0 and no guard. The right unit cannot counter while the game
    * is paused.
    */
   private boolean canCounter(boolean low) {
      boolean result = false;
      if(this.isGuardReady() && !this.isGuarding(low)) {
         boolean allowed;
         if(this.mode == 1 && this.controller == 0 && (!GameFlow.isPractice() || this != BattleScreen.rightUnit)) {
            allowed = true;
         } else {
            allowed = false;
         }

         if(allowed) {
            result = true;
         }
      }

      return result;
   }

   private void applyDamage(int amount) {
      // No damage is applied once the other unit has no hit points left. Kind 5 takes half.
      // damageTaken grows by the full applied amount even when hitPoints clamps; for example, 5
      // hit points and 12 damage leave 0 with damageTaken up by 12.
      if (BattleScreen.getOtherUnit(this) != null && BattleScreen.getOtherUnit(this).hitPoints <= 0) {
         return;
      }

      if (this.kind == 5) {
         amount /= 2;
      }

      this.hitPoints -= amount;
      this.damageTaken += amount;
      if (this.hitPoints < 0) {
         this.hitPoints = 0;
      }
   }

   public final void onHitType(int hitType) {
        // Event 2 marks the left wall and 4 the right wall for the current update only, since
        // updateAll clears both afterward. Event 8 puts the actor on the ground.
        switch (hitType) {
            case 2:
                this.atLeftWall = true;
                return;
            case 4:
                this.atRightWall = true;
                break;
            case 8:
                this.onGround = true;
                return;
            default:
                break;
        }
   }

   public final void onTouched() {
      // Records when the touch happened in lastHit. hitActive closes the attack box in fillBox and
      // allows a state 30 step to chain. An airborne actor, other than kind 0 in 26, also gets
      // fillPush's knockback push.
      this.hitActive = true;
      this.lastHit = this.stateTicks;
      if(this.kind == 0
         && this.state == 26) {
         return;
      }

      if(!this.onGround) {
         this.knockbackPending = true;
      }
   }

   public final int getX() {
      return this.stats[0] >> 8;
   }

   public final int getY() {
      return this.stats[1] >> 8;
   }

   private byte[] getMoveSequence(int slot) {
      // Slots used: 0 leads to 16; 1 leads to 4, 10 or 31 depending on the state; 2 to 5; 3 to 11;
      // 4 to a partner handover in 17.
      return CheatTables.MOVE_SEQUENCES[this.mode][slot];
   }

   public final boolean isIdleLong() {
      boolean result;
      // True once idleCounter passes 200 in state 0, 1, 2 or 16, never for kind 5.
      if(this.idleCounter <= 200 || this.isUnderwater() || this.state != 0 && this.state != 1 && this.state != 2 && this.state != 16) {
         result = false;
      } else {
         result = true;
      }

      return result;
   }

   public final boolean isLongIdle() {
      boolean result;
      // True once calmTimer passes 200 outside states 27 and 15, never for kind 5.
      if(this.calmTimer <= 200 || this.isUnderwater() || this.state == 27 || this.state == 15) {
         result = false;
      } else {
         result = true;
      }

      return result;
   }

   public final void tickCounter() {
      this.calmTimer += GameScreen.frameTime;
      // calmTimer grows with frame time only on the ground and outside states 13 and 14; otherwise
      // it restarts from 0.
      if(!this.onGround || this.state == 13 || this.state == 14) {
         this.calmTimer = 0;
      }

   }

   public final boolean isKnockedDown() {
      boolean result;
      // True for kind -1 in 26, and for kind 0 in 26 until onTouched sets hitActive.
      if((this.state != 26 || this.kind != 0 || this.hitActive) && (this.state != 26 || this.kind != -1)) {
         result = false;
      } else {
         result = true;
      }

      return result;
   }

   public final boolean isUnderwater() {
      boolean result;
      if(this.kind == 5) {
         result = true;
      } else {
         result = false;
      }
      return result;
   }

   public final boolean canRecover() {
      boolean result;
      // True in the air, and on the ground only in states 12 and 9.
      if(this.onGround && this.state != 12 && this.state != 9) {
         result = false;
      } else {
         result = true;
      }

      return result;
   }

   /**
    * The velocity points away from the current facing. The x and y values are shifted into fixed
    * point and duration is taken as is. moving is cleared so that fillPush applies the push
    * on its next call.
    */
   public final void setVelocity(short[] data) {
      this.velX = -this.facing * data[0] << 8;
      this.velY = data[1] << 8;
      this.velZ = data[2];
      this.moving = false;
   }

   public final boolean canRetreat() {
      // Refused while the other unit is in 19 or this actor's projectile is still complete. Kind 0
      // is also refused in BattleScreen.phase 2 while the other unit is in 22.
      boolean free = BattleScreen.getOtherUnit(this).state != 19 && (this.target == null || !this.target.isComplete());
      if(this.kind == 0) {
         if(free) {
            if(BattleScreen.phase == 2 && BattleScreen.getOtherUnit(this).state == 22) {
               return false;
            }
            return true;
         }
         return false;
      }

      return free;
   }

   public final boolean canAttackNow() {
      // Kind 0 waits until waitTimer exceeds 2000 and kind 2 until the other unit's hits count is
      // 0; every other kind is always ready.
      boolean result = true;
      if(this.kind == 0) {
         if(this.waitTimer > 2000) {
            result = true;
         } else {
            result = false;
         }
      } else if(this.kind == 2) {
         if(BattleScreen.getOtherUnit(this).hits <= 0) {
            result = true;
         } else {
            result = false;
         }
      }

      return result;
   }

   public final boolean isActive() {
      boolean result;
      if(this.phase == 2) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   // The Collider names of the methods above, for Events.
   public final boolean isComplete() { return this.isActive(); }
   public final boolean isBlocked() { return this.isInvulnerable(); }
   public final int[] getPosition() { return this.getStats(); }
   public final boolean fillBounds(int space, int[] out, int offset) { return this.fillBox(space, out, offset); }
   public final int getSurface(int space) { return this.getFrameOffset(space); }
   public final boolean checkHit(int[] out, int offset) { return this.fillPush(out, offset); }
   public final void onEvent(int event) { this.onHitType(event); }
   public final void reset() { this.onTouched(); }
}
