/*
 * Caches each track's raw bytes in two parallel Vectors keyed by id, reading uncached ones from
 * the GameScreen source and passing them to the decode hook. switchTrack runs the stop hook,
 * selects the track, then runs the start hook. In this base class the hooks do nothing, decode
 * returns null and isPlaying returns false. setSource must be called before an uncached track is
 * selected.
 */
package unnamed;

import java.util.Vector;

/**
 * Music playback base with a cache of track data by id.
 * {@link #getInstance()} returns the shared {@link AudioPlayer}; subclasses
 * decode and play the tracks.
 */
public class MusicPlayer
{

	/**
	 * Must stay declared above instance. Static fields initialize in text order, and the
	 * instance's volume field reads this value when it is constructed.
	 */
	private static int baseVolume = 100;

	private static final MusicPlayer instance = new AudioPlayer();
	

	protected int volume = baseVolume;
	protected boolean paused = false;
	protected Object current;
	protected int currentTrack = -1;
	protected int loops = 1;

	private int priority = 0;

	private boolean enabled = true;
	private GameScreen source = null;
	
	/**
	 * Parallel to idCache: the bytes at index i belong to the id at index i. An id is added only
	 * when absent, so each id appears once.
	 */
	private Vector dataCache = new Vector();
	private Vector idCache = new Vector();


	public final void setPriority(int priority)
	{
		this.priority = priority;
	}

	public void setVolume(int volume)
	{
		// Scales by baseVolume as a percent, multiplying first to keep integer precision; with the
		// base at 100, setVolume(60) stores 60.
		this.volume = MusicPlayer.baseVolume * volume / 100;
	}

	public void selectTrack(int id)
	{
		if (this.currentTrack == id) return;

		byte[] data;
		if (this.idCache.contains(new Integer(id)))
		{
			data = (byte[]) this.dataCache
					.elementAt(this.idCache
							.indexOf(new Integer(id)));
		}
		else
		{
			data = this.source.readBytes(id);
			this.dataCache.addElement(data);
			this.idCache.addElement(new Integer(id));
		}

		this.current = decode(data);
	}

	public final void switchTrack(int id)
	{
		// A track switch only happens while enabled, and is refused when isPlaying is true and the
		// priority is 1.
		if (this.enabled
				&& (!this.isPlaying()
				|| this.priority != 1))
		{
			this.onTrackStop(this.currentTrack);
			this.selectTrack(id);
			this.onTrackStart(id);
		}
	}

	public final void stop()
	{
		if (this.currentTrack == -1) return;

		this.onTrackStop(this.currentTrack);
	}

	public void vibrate(int millis)
	{
	}

	public final void setEnabled(boolean enabled)
	{
		this.enabled = enabled;

		if (!enabled)
		{
			this.stop();
		}
	}

	public static boolean isSupported()
	{
		return true;
	}

	public final void setSource(GameScreen source)
	{
		this.source = source;
	}

	public final static MusicPlayer getInstance()
	{
		return instance;
	}

	protected Object decode(byte[] src)
	{
		return null;
	}

	protected void onTrackStart(int trackId)
	{
	}

	protected void onTrackStop(int trackId)
	{
	}

	public final void setLoops(int newLoops)
	{
		this.loops = newLoops;
	}


	public final void evictTrack(int id)
	{
		Integer wanted = new Integer(id);
		// An uncached id gives -1 here, and removeElementAt(-1) throws, so only cached ids may be
		// evicted.
		int i = this.idCache.indexOf(wanted);
		this.dataCache.removeElementAt(i);
		this.idCache.removeElementAt(i);
	}

	protected boolean isPlaying()
	{
		return false;
	}

	protected final Object getCurrent()
	{
		return this.current;
	}

	protected MusicPlayer()
	{
	}
}
