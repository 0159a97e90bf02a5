/*
 * Loads two tone sounds and a looping MIDI track from bundled resources, then plays them only
 * while BattleCanvas.soundOn is set. Playing an effect first stops the music and the score sound,
 * and resumeMusic starts the music again. playAlternate keeps a counter so the score sound plays
 * on alternate calls.
 */
import com.nokia.mid.sound.Sound;

import java.io.DataInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class SoundManager
{
	static int state = 0;

	private Player musicPlayer;

	static Sound scoreCountSound;
    
    static Sound loseSound;
	
	byte alternateCounter = 0;

	public SoundManager(MIDlet midlet) {
		try
        {
            // Both sounds share one 1000-byte buffer, so each keeps at most the bytes a single
            // read returns.
            byte[] soundBuffer = new byte[1000];
            scoreCountSound = loadSound(midlet,"/sounds/score_count.ott", soundBuffer);
            loseSound = loadSound(midlet, "/sounds/lose.ott", soundBuffer);
            musicPlayer = Manager.createPlayer(getClass().getResourceAsStream("/sounds/poly_loop.mid"), "audio/midi");
            musicPlayer.realize();
            // A loop count of -1 repeats the track until it is stopped, and prefetch readies it
            // for start.
            musicPlayer.setLoopCount(-1);
            musicPlayer.prefetch();
        }
        catch (Exception ioe)
        {
            ioe.printStackTrace();
        }
	}

    // Does nothing.
    public static void init()
    {
    }

    public void updateState()
    {
		RandomRange r = new RandomRange();
		state = r.nextUpTo(1);
    }

	public static Sound loadSound(MIDlet midlet,String source, byte[] buffer) throws Exception
    {
        DataInputStream dis = new DataInputStream(midlet.getClass().getResourceAsStream(source));
        // read returns the number of bytes it read, which sizes the array to exactly the data
        // copied next.
        byte[] soundData = new byte[dis.read(buffer)];
        System.arraycopy(buffer, 0, soundData, 0, soundData.length);
        Sound sound = new Sound(soundData, Sound.FORMAT_TONE);
        dis.close();
        return sound;
    }
    
    public void pauseMusic()
    {
    	if (BattleCanvas.soundOn)
    	{
		    try
		    {
		    	musicPlayer.stop();
		    }
		    catch (Exception e)
		    {
		    }
		    // This also cuts off a score sound that is still playing.
		    scoreCountSound.stop();
    	}
    }

    
    public void resumeMusic()
    {
    	if (BattleCanvas.soundOn)
    	{
		    try
		    {
				musicPlayer.start();
		    }
		    catch (Exception e)
		    {
		    }
    	}
    }
    
    // Plays the score count sound on every second call only.
    public void playAlternate()
    {
    	if (alternateCounter == 0)
    	{
    		pauseMusic();
    		playSound(scoreCountSound);
    	}
    	
    	alternateCounter++;
    	// The counter runs 0, 1, 0, so calls one, three and five play and calls two and four do
    	// not.
    	if (alternateCounter >= 2) alternateCounter = 0;
    }
    
    public void playLoseSound()
    {
		pauseMusic();
    	playSound(loseSound);
    }
    
    public void playSound (Sound sound)
    {
		try
		{	
			if (BattleCanvas.soundOn)
			{
				// A sound that is already playing is not restarted by rapid repeated calls.
				if (sound.getState() != Sound.SOUND_PLAYING)
				sound.play(1);
			}
		}
		catch (Exception e) 
		{
		}
    }
}
