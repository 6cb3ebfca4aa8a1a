/*
 * Plays one group of MIDI clips at a time. The constructor picks a row of trackPaths by mode,
 * closes any earlier players and creates one player per path in that row. players and soundSet are
 * static, so every instance shares the most recently loaded set. Both play methods check the
 * game's sfxOn flag, stop and deallocate every player so that only one clip sounds, and then start
 * the player at the given index.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class SoundPlayer {
  /**
   * Rows are chosen by mode and columns by track id; for example, mode 1 with id 2 plays
   * "/chair/crash.mid".
   */
  public static String[][] trackPaths = new String[][]{{"/dunk/aiming_meter.mid", "/dunk/ball_falls_out.mid", "/dunk/ball_is_in_the_bin.mid"}, {"/chair/go.mid", "/chair/acc.mid", "/chair/crash.mid", "/chair/boost.mid", "/chair/vic.mid", "/chair/loss.mid"}, {"/golf/applause.mid", "/golf/hitting obstacle.mid", "/golf/hole putt.mid", "/golf/out of bounds.mid", "/golf/shot.mid"}, {"/throwatface/bad score.mid", "/throwatface/boss shouting.mid", "/throwatface/boss.mid", "/throwatface/character sound male.mid", "/throwatface/character sound.mid", "/throwatface/miss.mid", "/throwatface/rise in level of difficulty.mid", "/throwatface/scrolling through opponents.mid", "/throwatface/slap.mid", "/throwatface/thump.mid", "/throwatface/victory sound.mid"}, {"/freekick/goal.mid", "/freekick/miss ohh hush sound.mid"}, {"/stack/files fall.mid", "/stack/footsteps.mid", "/stack/stack balenced phew.mid"}, {"/TITLE.MID"}};
  public static int currentTrack;
  public static int soundSet;
  public static Player[] players;
  public findTrack game;

  /**
   * Players are static, so each new instance closes and replaces the shared set. A track that fails
   * to load leaves a null slot.
   */
  public SoundPlayer(findTrack game1, int mode) {
    soundSet = mode;
    // The null check covers the first construction, when no set exists yet.
    for(int i = 0; players != null && i < players.length; ++i) {
      if (players[i] != null) {
        players[i].close();
      }
    }
    players = new Player[trackPaths[soundSet].length];

    for(int i = 0; i < players.length; ++i) {
      try {
        players[i] = Manager.createPlayer(this.getClass().getResourceAsStream(trackPaths[mode][i]), "audio/midi");
        System.out.println("success creating " + trackPaths[mode][i]);
      } catch (Exception e) {
        System.out.println("Error creating " + e);
      }
    }

    this.game = game1;
  }

  public void playTrack(int id) {
    // currentTrack is updated even when sound is off.
    currentTrack = id;
    if (this.game.sfxOn == 1) {
      try {
        stopAll();
        // A new instance reloads the shared players, so players[id] below is the fresh one.
        if (players[id].getState() == Player.CLOSED) {
          new SoundPlayer(this.game, soundSet);
        }

        players[id].realize();
        players[id].start();
      } catch (Exception e) {
        System.out.println("exception in playsound" + e);
      }

    }
  }

  /**
   * Unlike playTrack, this prefetches before realizing and does not reload a closed player.
   */
  public void playPrefetched(int id, int dummy) {
    if (this.game.sfxOn == 1) {
      try {
        stopAll();
        players[id].prefetch();
        players[id].realize();
        players[id].start();
      } catch (Exception e) {
        System.out.println("exception in plays ");
      }

    }
  }

  public static void stopAll() {
    // Each player has its own try block, so one failure does not stop the rest. players must
    // already be set by a constructor.
    for(int i = 0; i < players.length; ++i) {
      try {
        if (players[i] != null) {
          players[i].stop();
          players[i].deallocate();
        }
      } catch (Exception e) {
        System.out.println("exception in stop sound");
      }
    }

  }

  public void releaseAll() {
    for(int i = 0; i < players.length; ++i) {
      try {
        // Null slots left by failed loads throw here, and the exception is skipped silently.
        players[i].deallocate();
      } catch (Exception e) {
      }
    }

  }
}
