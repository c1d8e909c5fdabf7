/*
 * Turns raw sound bytes into MIDP media players and runs their lifecycle for the MusicPlayer base
 * class. decode picks a content type from the first byte and builds a Player. selectTrack realizes
 * and prefetches the current player, onTrackStart rewinds and starts it, and onTrackStop stops,
 * deallocates and closes it. currentTrack, shared with the base class, is -1 when nothing is
 * playing.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class AudioPlayer extends MusicPlayer
{
    /**
     * Chooses between the "audio/x-wav" and "audio/wav" type names for 'R' data in decode.
     */
    private boolean xWavSupported;
    
    AudioPlayer()
    {
        String[] types = Manager.getSupportedContentTypes(null);
        
        // Only the exact type "audio/x-wav" sets xWavSupported; the loop stops at the first match,
        // and an empty list leaves the flag false.
        for (int i = 0; i < types.length; ++i) if (types[i].equals("audio/x-wav"))
        {
            xWavSupported = true; return;
        }
    }
    
    public final void setVolume(int volume)
    {
        super.setVolume(volume);
        
        // Without a playing track, only the base-class call takes effect.
        if (currentTrack == -1) return;
        
        Player player = (Player)getCurrent();
        
        if (player == null) return;
        
        VolumeControl control = (VolumeControl)player.getControl("VolumeControl");
        
        if (control != null) control.setLevel(this.volume);
    }
    
    protected final Object decode(byte[] data)
    {
        String type = null;
        
        // the first byte of the data identifies its format
        switch (data[0])
        {
            case 'M':
                type = "audio/midi"; break;
            case 'R':
                type = xWavSupported ? "audio/x-wav" : "audio/wav"; break;
            case '#':
                type = "audio/amr"; break;
        }
        
        // Any other first byte, such as 'X', yields null without creating a player.
        if (type == null) return null;
        
        Player player = null;
        
        try
        {
            ByteArrayInputStream stream;
            
            // If createPlayer throws, the exception is swallowed and null is returned.
            player = Manager.createPlayer(stream = new ByteArrayInputStream(data), type);
            
            stream.close();
        }
        catch (Exception e) { }
        
        return player;
    }
    
    public final void selectTrack(int id)
    {
        super.selectTrack(id);
        
        try
        {
            Player player;
            
            (player = (Player)getCurrent()).realize();
            
            // A failed prefetch is ignored, so the player can stay only realized; a failed realize
            // skips prefetching.
            try { player.prefetch(); } catch (Exception e) { }
        }
        catch (Exception e) { }
    }
    
    protected final void onTrackStart(int trackId)
    {
        Player player;
        
        if ((player = (Player)getCurrent()) == null) return;
        
        // Rewinding to time zero makes each start play from the beginning; if this fails, start is
        // still attempted.
        try { player.setLoopCount(loops); player.setMediaTime(0L); } catch (Exception e) { }
        
        // currentTrack takes the id only if start returns without error, so a failed start leaves
        // the previous value.
        try { player.start(); currentTrack = trackId; } catch (Exception e) { }
    }
    
    protected final void onTrackStop(int trackId)
    {
        if (currentTrack == -1) return;
        
        Player player;
        
        if ((player = (Player)getCurrent()) == null) return;
        
        try
        {
            // Stop comes first because deallocate runs only on a PREFETCHED player, which is the
            // state a stopped player returns to.
            if (player.getState() == Player.STARTED) player.stop();
            if (player.getState() == Player.PREFETCHED) player.deallocate();
            
            player.close(); current = null;
        }
        catch (Exception e) { return; }
        // If stopping or closing throws, currentTrack keeps its id and current is not cleared.
        currentTrack = -1;
    }
    
    public final void vibrate(int millis)
    {
        Display.getDisplay(AppHost.context).vibrate(millis);
    }
    
    protected final boolean isPlaying()
    {
        if (currentTrack == -1) return false;
        
        // Only a player in the STARTED state counts as playable.
        if (((Player)getCurrent()).getState() == Player.STARTED) return true;
        
        return false;
    }
}
