/*
 * Plays MIDI data from a byte array through an MMAPI Player. load builds and realizes the player
 * from an in-memory stream; play starts it unless the device has been reported unavailable, in
 * which case it only sets paused. playerUpdate stops and deallocates the player at end of media,
 * tracks device availability, and calls play(1) when the device comes back. A non-zero tone makes
 * play sound a single Manager.playTone note instead of the player.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class MidiPlayer implements PlayerListener {

	private Player player;
	
	private byte[] midiData = null;
	private int volume = 255;
	private int status = 3;
	private ByteArrayInputStream dataStream;

	
	//frequency (Hz) to MIDI note number
	private final int[][] toneTable = { { 28, 21 }, { 31, 23 }, { 33, 24 }, { 37, 26 }, { 41,  28 }, { 44,  29 }, { 49, 31 }, { 55, 33},
	                                    { 62, 35 }, { 65, 36 }, { 73, 38 }, { 82,  40 }, { 87,  41 }, { 98, 43 }, { 110, 45 }, {123, 47},
	                                    { 131, 48 }, { 147, 50 }, { 165, 52 }, { 175, 53 }, { 196, 55 }, { 220, 57 }, { 247, 59}, {262, 60},
	                                    { 294, 62 }, { 330, 64 }, { 349, 65 }, { 392,  67 }, { 440,  69 }, { 494,  71 }, { 523,  72}, {587,74},
	                                    { 659, 76 }, { 698, 77 }, { 784,  79 }, { 880,  81 }, { 988,  83 } , { 1047, 84 }, { 1175, 86}, { 1319, 88},
	                                    { 1397, 89 }, { 1568, 91 }, { 1760, 93 }, { 1976, 95 }, { 2093,  96 }, { 2349, 98 }, { 2637, 100}, { 2793, 101}, 
	                                    { 3136, 103 }, { 3520, 105 }, { 3951,  107 },  { 4186,  108 } };
	
	/**
	 * Zero selects the MIDI player. Any other value is passed to Manager.playTone as a note number
	 * (0 to 127), with toneDuration in milliseconds and volume 100.
	 */
	private int tone = 0;
	private int toneDuration;
	
	private boolean deviceBusy = false;
	private boolean paused = false;
	
    public MidiPlayer(byte[] midiData, int loopCount) {
        load( midiData, loopCount );
    }
    
    /**
     * The loopCount argument is not applied; the player is set to play once. If anything fails,
     * the exception is printed and player can stay null, so a later play call throws
     * NullPointerException and its catch-all prints it.
     */
    public void load( byte[] midiData, int loopCount ) throws IllegalArgumentException {

    	try{	
    		
    		dataStream = new ByteArrayInputStream(midiData);
    		
    		player = Manager.createPlayer( dataStream, "audio/midi" );
    		player.addPlayerListener(this);
	        player.realize();
	        // setLoopCount is allowed only while the player is not started, so it is set here,
	        // right after realize.
	        player.setLoopCount(1);
	       	       
	       
	        dataStream.close();
	        this.status = 1;
    	} catch (Exception e) {System.out.println( e.toString() );}
    }

    
    public void playerUpdate(Player player, String event, Object eventData) {
		// Player listener. Using this one to know when the MIDI ends.
		// and dealloc the player.
		
		if (event == PlayerListener.END_OF_MEDIA) {
			try {
				player.stop();
				// deallocate releases the player's resources; a later start prefetches them again
				// on its own.
				player.deallocate();
			} catch (MediaException mce) {
			}
		}
		
		if (event == PlayerListener.DEVICE_UNAVAILABLE) {
			deviceBusy = true;
		}
		
		if (event == PlayerListener.DEVICE_AVAILABLE) {
			deviceBusy = false;
			// Restarts playback whenever the device returns, whether or not a play call was held
			// back by paused.
			play(1);
		}		
	}
    
    
    /**
     * synchronized, so a play triggered by the listener and one from game code cannot run into
     * each other. loopCount is ignored here as well.
     */
    public  synchronized void play(int loopCount) throws IllegalArgumentException {
    	 

            try {
            	 
            	if (tone != 0){
            		//play tone instead of file
            		Manager.playTone(tone, toneDuration, 100);	
            		return;
            	}
            	
            	//only start when the device is available
            	if (!deviceBusy) {
            		paused = false;
            		player.start();
            	}
            	else {
            		 //the player is unavailable. keep track that we still have to play it.
            		paused = true;
            	}
            }
            catch (MediaException e) {
            	System.out.println( e.toString() );
            }
            catch (Exception e) {System.out.println( e.toString() );}
           
       }
}
