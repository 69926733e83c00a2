/*
 * Plays one MIDI resource at a time through a single Mobile Media API Player. It reuses that
 * player when the same track is asked for again and closes it before loading a different one. The
 * enabled flag gates play, and setEnabled stops or resumes the current player rather than
 * reloading it.
 */
package app.midi;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MidiPlayer
{
    private Player idlePlayer = null;
    private Player player = null;
    private boolean enabled = true;
    private String resourcePath = null;
    
    public final void play(int id, String path, int loops)
    {
        if (!enabled)
            return;

        // Compares references, so only the same String object counts as the same track; a
        // still-open player is resumed instead of reloaded.
        if (resourcePath == path)
        {
            if ( player != null && player.getState() != Player.CLOSED)
            {
                resume();
                return;
            }
        }

        // The path is recorded and the old player closed before the stream is opened, so a missing
        // resource leaves a closed player that the next call replaces.
        resourcePath = path;
        if ( player != null)
            player.close();

        InputStream inputStream = getClass().getResourceAsStream( path );
        if ( inputStream == null )
            return;

        try
        {
            player = Manager.createPlayer( inputStream, "audio/midi" );
            player.prefetch();
            player.setLoopCount( loops );
            player.start();
        } catch (IOException ioe)
        {
            ioe.printStackTrace();
        } catch (MediaException me)
        {
            me.printStackTrace();
        }
    }
    
    /**
     * With no player it returns 100, the value of Player.UNREALIZED.
     */
    public final int getState()
    {
        if (player != null)
            return player.getState();
        else 
            return 100;
    }
    
    private void resume()
    {
        if (player != null)
        {
            if ( player.getState() == Player.PREFETCHED )
            {
                try
                {
                    player.start();
                } catch (MediaException me)
                {
                    me.printStackTrace();
                }
            }            
        }
    }

    /**
     * Only a started player is stopped; it then sits in PREFETCHED, the state that resume starts
     * it from.
     */
    public final void stop()
    {
        if (player != null)
        {
            if ( player.getState() == Player.STARTED )
            {
                try
                {
                    player.stop();
                } catch (MediaException me)
                {
                    me.printStackTrace();
                }
            }            
        }
    }

    public final void close()
    {
        if (player != null)
            player.close();
    }
    
    public final void setEnabled(boolean enabled, boolean play)
    {
        this.enabled = enabled;

        if (!enabled)
            stop();
        else if (play)
            resume();
    }

}
