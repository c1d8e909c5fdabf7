/*
 * Runs a fixed pool of eight reusable effect sprites whose positions are stored in 1/256 fixed
 * point and whose animations come from per-type frame banks loaded from ItemTables. setStatus(2)
 * activates a sprite, picks its starting mode by type and registers it with Events under its team;
 * setStatus(3) unregisters it. Each updateAll tick turns sprites in status 3 into idle ones and
 * runs mode and timer logic on the active ones. It then moves them and advances their frame
 * progress. initialize, or the first updateAll, must run before loadArt, and a type's art must be
 * loaded before a sprite of that type is activated.
 */
package unnamed;

import java.io.IOException;

public final class Sprite implements Collider
{


	/**
	 * Shifting by 8 stores whole units as 1/256 steps, so x = 10 becomes 2560.
	 */
	public final void setPosition(int x, int y)
	{
		int[] pos = this.position;
		pos[0] = x << 8;
		pos[1] = y << 8;
	}

	static Sprite[] instances;
	/**
	 * Indexed by type, then frame. loadFrames replaces a type's row with one sized to its table's
	 * pair count.
	 */
	static FrameSet[][] frames;
	static AudioDecoder[] layers;
	/**
	 * Slots 0 and 1 hold x and y in 1/256 units. getPosition hands out this same array.
	 */
	public int[] position;
	/** Selected animation bank index within {@link #frames}. */
	int type;

	/** Current frame index within the selected animation bank. */
	private int frame;

	/** Play progress of {@link #currentFrame()}, in the encoded form consumed by {@link FrameSet#advanceCursor(int, int)}. */
	public int progress;

	/**
	 * Lifecycle state. 2 = active (ticked by {@link #updateAll()}),
	 * 3 = being deactivated (next tick resets to 0).
	 */
	int status;

	int mode;

	Actor host;

	/**
	 * Counts the effects played by a type 2 sprite in mode 1, capped at 2 per mode entry.
	 */
	private int bumps;

	/**
	 * Checked while {@link #mode} equals 3. Set to null when
	 * {@link #status} becomes 3.
	 */
	public Actor owner;

	int team;

	boolean done;

	boolean flagged;

	/**
	 * Time spent in the current mode. Advanced by {@link GameScreen#frameTime}
	 * each frame during {@link #updateAll()}.
	 */
	private int timer;

	public int direction;


	private Sprite()
	{
		this.position = new int[11];
		this.status = 0;
	}

	public static void loadArt(int type)
	{
		loadLayer(type);
		loadFrames(type);
	}

	public static void initialize()
	{
		instances = new Sprite[8];
		frames = new FrameSet[7][4];
		layers = new AudioDecoder[7];

		for (int i = 0; i < instances.length; i++)
		{
			instances[i] = new Sprite();
		}
	}

	final void setStatus(int target)
	{
		// Types 1, 3, 4 and 5 start in mode 3, and all other types start in mode 0. Neither of
		// those setMode paths deactivates the sprite.
		switch (target)
		{
		case 2:
			if (this.type != 3 && this.type != 5 && this.type != 4
					&& this.type != 1)
			{
				this.setMode(0);
			}
			else
			{
				this.setMode(3);
			}
			this.done = false;
			Events.register(this, this.team);
			break;

		case 3:
			this.done = true;
			Events.unregister(this, this.team);
			this.owner = null;
			break;
		}

		this.status = target;
	}

	public static void resetAll()
	{
		if (instances == null) return;

		for (int i = 0; i < instances.length; i++)
		{
			// Every pooled sprite is marked, including idle ones, so each one is unregistered. The
			// next updateAll returns them to status 0.
			instances[i].setStatus(3);
		}
	}

	public static void unloadArt(int type)
	{
		layers[type] = null;
		int[] entries = ItemTables.ITEM_TABLE[type];

		for (int i = 0; i < entries.length; i += 2)
		{
			frames[type][i / 2] = null;
		}
	}

	public static void updateAll()
	{
		if (instances == null)
		{
			initialize();
		}

		for (int i = 0; i < instances.length; i++)
		{
			// A sprite spends exactly one tick in status 3 before it becomes reusable.
			switch (instances[i].status)
			{
			case 3:
				instances[i].setStatus(0);
				break;
			}

			if (instances[i].isComplete())
			{
				Sprite s = instances[i];
				s.timer += GameScreen.frameTime;
				int dt = GameScreen.frameTime;

				switch (s.mode)
				{
				case 0:
					// frameTime is added each tick, so a mode 0 sprite deactivates once more than
					// 1500 has accumulated.
					if (s.timer > 1500)
					{
						s.setStatus(3);
					}
					break;

				case 1:
					if (s.type == 0)
					{
						if (s.host != null && s.host.state == 102)
						{
							if (s.timer > 1500)
							{
								s.setStatus(3);
							}
						}
						else
						{
							s.setMode(2);
						}
					}
					else if (s.type == 1)
					{
						if (s.isDone())
						{
							s.setStatus(3);
						}
					}
					else if (s.type == 2)
					{

						// Effects fire when the timer passes 400 and 800. Together with the one
						// setMode(1) plays, that makes at most three.
						if (s.timer / 400 > s.bumps && s.bumps < 2)
						{
							s.playEffect();
							s.bumps++;
						}

						if (s.timer < 750)
						{
							s.setPosition(s.host.getX() + s.host.facing
									* 7, s.getCenterY());
						}
						else if (s.timer < 1500)
						{
							// Moves back and upward: at dt = 50 with direction 1, dx =
							// -73728*50/1000 = -3686 and dy = -3072, about 14.4 and 12 units.
							s.move(-(s.direction) * 73728 * dt
									/ 1000, -61440 * dt / 1000);
						}
						else
						{
							s.setStatus(3);
						}
					}
					else if (s.type == 5)
					{

						if (s.isDone())
						{
							s.setStatus(3);
						}
					}

					break;

				case 2:

					if (s.type == 0)
					{
						if (s.timer > 500)
						{
							s.setStatus(3);
						}
					}
					else if (s.type == 2)
					{
						if (s.timer < 1500)
						{
							s.move(-(s.direction) * 73728 * dt
									/ 1000, -61440 * dt / 1000);
						}
						else
						{

							s.setStatus(3);
						}
					}
					else if (s.isDone())
					{
						s.setStatus(3);
					}

					break;

				case 3:
					// A mode-3 sprite lives only while its owner exists and stays in state 21;
					// when its animation ends it goes on in mode 0, flying off (setMode(0)).
					if (s.owner != null && s.owner.state == 21)
					{
						if (s.isDone()) s.setMode(0);
					}
					else
					{
						s.setStatus(3);
					}
					break;
				}

				// Uses the mode as left by the switch above. A sprite set to status 3 this tick
				// still moves and animates once more.
				switch (s.mode)
				{
				case 0:
					// At dt = 50, this moves 61440*50/1000 = 3072, which is 12 whole units.
					s.move(s.direction * 61440 * dt / 1000, 0);
					break;

				case 1:
					if (s.type == 0)
					{

						s.position[0] = s.host.stats[0];
						// Raw host values are copied, so 16384 places the sprite 64 whole units
						// above the host.
						s.position[1] = s.host.stats[1] - 16384;
					}
					break;
				}

				FrameSet frameSet;
				// Progress is advanced after the mode logic, so a setMode call made this tick
				// shows its new first frame without skipping time.
				if ((frameSet = s.currentFrame()) != null)
				{
					s.progress = frameSet.advanceCursor(
							s.progress, GameScreen.frameTime);
				}
			}
		}
	}

	private void resetFrame(int targetFrame)
	{
		this.frame = targetFrame;
		this.progress = 1;
	}

	private static boolean loadLayer(int type)
	{
		int defId = ItemTables.ITEM_CODES[type];

		try
		{
			layers[type] = ResourceArchive.loadSheetRaw(defId,
					false);
			return false;
		}
		catch (IOException e)
		{
			return true;
		}
	}

	private static boolean loadFrames(int type)
	{
		int[] entries = ItemTables.ITEM_TABLE[type];

		try
		{
			// Table entries come in pairs, and each pair is passed to FrameSet.load. If a load
			// throws, the row is left partly filled.
			frames[type] = new FrameSet[entries.length / 2];

			for (int i = 0; i < entries.length; i += 2)
			{
				frames[type][i / 2] = FrameSet.load(
						entries[i], entries[i + 1]);
			}

			return false;
		}
		catch (Exception e)
		{
			return true;
		}
	}

	/**
	 * For types 4 and 6, modes 1 and 2 burst and deactivate at once without changing mode or
	 * timer.
	 */
	final void setMode(int target)
	{
		switch (target)
		{
		case 0:
			if (this.type == 4)
			{
				this.startFrame(0);
			}
			else
			{
				this.resetFrame(0);
			}
			break;

		case 1:
			if (this.type == 4 || this.type == 6)
			{
				Effects.burstAt(this.host.getX(), this.getY(), false, false);
				this.setStatus(3);
				return;
			}
			this.bumps = 0;
			this.resetFrame(1);

			if (this.type == 2)
			{
				this.playEffect();
			}
			else if (this.type == 1)
			{
				this.setPosition(this.host.getX(), this.getY());
			}
			else if (this.type == 5)
			{
				// Spawns 58 units above the host.
				Effects.spawnAt(this.host.getX(), this.host.getY() - 58);
			}
			break;

		case 2:

			switch (this.type)
			{
			case 0:
				this.startFrame(0);
				this.timer = 0;

				this.mode = target;
				return;

			case 4:
			case 6:
				Effects.burstAt(host.getX(), getY(), false, false);
				this.setStatus(3);
				return;
			}

			this.resetFrame(1);
			break;

		case 3:
			this.resetFrame(2);
		}

		// Every path through setMode that does not deactivate restarts the mode timer from zero.
		this.timer = 0;

		this.mode = target;
	}

	private void startFrame(int targetFrame)
	{
		this.frame = 0;

		FrameSet set = this.currentFrame();
		// Bank 0 must already be loaded, or set is null and this call throws.
		this.progress = FrameSet.pack(set.getTotalCount(),
				set.getFrameCount() - 1, 1);
	}

	public final FrameSet currentFrame()
	{
		// Returns null when frames is unallocated or the frame is out of range. A null row for a
		// type that was never loaded still throws here.
		return frames == null || this.frame < 0
				|| this.frame >= frames[this.type].length ? null
				: frames[this.type][this.frame];
	}

	private boolean isDone()
	{
		// True once the flags in the packed progress, as advanced by FrameSet.advanceCursor,
		// unpack to 0.
		return FrameSet.unpackFlags(this.progress) == 0;
	}

	int getY()
	{
		return this.position[1] >> 8;
	}

	private void playEffect()
	{
		int effect = this.direction > 0 ? 2 : 1;
		int y = this.getCenterY();
		int x = this.getX();
		// Marker 2 is used when facing right and 1 otherwise. The last argument is 1 only when the
		// host's kind is -1.
		Effects.spawnMarker(effect, x, y, this.host.kind == -1 ? 1 : 0);
	}

	private void move(int dx, int dy)
	{
		this.position[0] += dx;
		this.position[1] += dy;
	}

	private int getX()
	{
		return this.position[0] >> 8;
	}

	private int getCenterY()
	{
		return this.position[1] >> 8;
	}

	public final boolean isComplete()
	{
		return this.status == 2 ? true : false;
	}

	public final boolean canMove(int[] pos)
	{
		return true;
	}

	public final boolean isAlive()
	{
		return true;
	}

	public final boolean isBlocked()
	{
		return false;
	}

	public final int[] getPosition()
	{
		return this.position;
	}

	/**
	 * Only space 1 has bounds: mode 0 always, and mode 3 once its timer passes 130. out gets the
	 * top y, left x, right x and bottom y, and the x span is mirrored unless direction is 1. With
	 * x = 100 and offsets -4 and 10 the span is 96..110 facing right, and 90..104 otherwise.
	 */
	public final boolean fillBounds(int space, int[] out, int offset)
	{
		int x = this.getX();
		int centerY = this.getCenterY();
		short[] offsets = null;
		switch (space)
		{
		case 1:
			switch (this.mode)
			{
			case 0:
				offsets = ItemTables.OFFSETS_A[this.type];
				break;

			case 3:
				if (this.timer > 130)
				{
					offsets = ItemTables.OFFSETS_B[this.type];
				}
				break;
			}
			break;
		}

		if (offsets != null)
		{
			out[offset] = centerY + offsets[0];
			out[offset + 3] = centerY + offsets[3];

			if (this.direction == 1)
			{
				out[offset + 1] = x + offsets[1];
				out[offset + 2] = x + offsets[2];
			}
			else
			{
				out[offset + 1] = x - offsets[2];
				out[offset + 2] = x - offsets[1];
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	public final int getSurface(int type)
	{
		// Reports surface 1 in the same modes where fillBounds can give bounds.
		return type == 1 && (this.mode == 0 || this.mode == 3)
				? 1
				: 0;
	}

	public final boolean checkHit(int[] position, int range)
	{
		return false;
	}

	public final void onEvent(int event)
	{
	}

	public final int resolve(Collider other, int[] aabb, int[] output)
	{
		return 0;
	}

	public final void reset()
	{
	}

}
