/*
 * Loads one group of MIDI sound effects into realized players and plays them one at a time for an
 * owner whose sfxOn and musicOn flags gate playback. The group index given to the constructor
 * selects a row of trackPaths, and the track IDs passed to playTrack and playLoop index into that
 * row. Each play call first stops every player, so a new sound cuts off the one before it.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class MusicPlayer {
    public Player[] trackPlayers;
    public int trackGroup;
    /**
     * The group constants are row indices into trackPaths: DUNK 0 picks the first row and TITLE 6
     * the single-entry last row.
     */
    public static int CHAIR=1;
    public static int THROW_AT_FACE=3;
    public static int GOLF=2;
    public static int DUNK=0;
    public static int STACK=5;
    public static int FREE_KICK=4;
    public static int TITLE=6;
    public static String[][] trackPaths = {
            {"/dunk/aiming meter.mid", "/dunk/ball falls out.mid", "/dunk/ball is in the bin.mid"},
        {"/chair/go.mid","/chair/acc.mid","/chair/crash.mid","/chair/boost.mid","/chair/vic.mid","/chair/loss.mid"},{
           "/golf/applause.mid","/golf/hitting obstacle.mid","/golf/hole putt.mid","/golf/out of bounds.mid","/golf/shot.mid"},{

            "/throwatface/bad score.mid","/throwatface/boss shouting.mid","/throwatface/boss.mid","/throwatface/character sound male.mid","/throwatface/character sound.mid",
            "/throwatface/miss.mid","/throwatface/rise in level of difficulty.mid",
            "/throwatface/scrolling through opponents.mid","/throwatface/slap.mid","/throwatface/thump.mid","/throwatface/victory sound.mid"
      },{
               "/freekick/goal.mid","/freekick/miss ohh hush sound.mid"
        },{
            "/stack/files fall.mid","/stack/files increasing heart beat.mid","/stack/footsteps.mid","/stack/stack balenced phew.mid"
        },{"/TITLE.mid"}};
    
    public findTrack owner;
    public int currentTrack=-1;
    public MusicPlayer(findTrack mid,int group) {
        this.trackGroup=group;
        trackPlayers = new Player[trackPaths[group].length];
        // A resource that fails to load leaves its slot null after the message is printed. Later
        // calls on that slot throw, and the exception is swallowed by the empty catch blocks.
        for(int index=0;index<trackPlayers.length;index++) {
            try {
                trackPlayers[index] = Manager.createPlayer(getClass().getResourceAsStream(trackPaths[group][index]), "audio/midi");
                trackPlayers[index].realize();
            } catch (Exception e) {
                System.out.println("Error creating "+trackPaths[group][index]);
            }
        }
        owner =mid;
    }



    public void playTrack(int trackID) {
        // Plays once, only while sfx is on and music is off. currentTrack changes
        // only if start succeeds.
        if(owner.sfxOn==1&&owner.musicOn==0&&owner.sfxOn==1) {
            try {
                stopAll();
                // An out-of-range trackID or a null slot throws here, which skips the update of
                // currentTrack. A loop count of 1 plays the track exactly once.
                trackPlayers[trackID].prefetch();
                trackPlayers[trackID].setLoopCount(1);
                trackPlayers[trackID].start();
                currentTrack = trackID;
            } catch (Exception e) {
            }
        }
    }
    /**
     * Ignores musicOn and leaves currentTrack unchanged.
     */
    public void playLoop(int playTrack,int repeat)
    {
        
       if(owner.sfxOn==1) {
            try {
                stopAll();
                // repeat goes straight to setLoopCount, so under MIDP rules -1 loops indefinitely
                // and 0 throws, which is swallowed.
                trackPlayers[playTrack].setLoopCount(repeat);
                trackPlayers[playTrack].start();
          } catch (Exception e) {
            }
        }
    }
    
    public void stopAll() {
        for(int index=0;index<trackPlayers.length;index++) {
            try {
                // Stopping a player that is already stopped is ignored. A null slot throws, and
                // the loop carries on with the next index.
                trackPlayers[index].stop();
            } catch (Exception e) {
            }
        }
        
    }


}
