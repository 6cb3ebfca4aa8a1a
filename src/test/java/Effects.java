import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A game's sound effects, recording what each event asks of them. */
public class Effects extends MusicPlayer {
    public final List<Integer> played = new CopyOnWriteArrayList<>();
    /** When each track last played. */
    public final long[] at = new long[16];
    public volatile int stops, loops;

    /** Takes over the game's sound for its effect group. */
    public Effects(findTrack owner, int group) {
        super(owner, group);
        owner.sound = this;
    }

    public void playTrack(int track) {
        played.add(track);
        at[track] = System.currentTimeMillis();
        super.playTrack(track);
    }

    public void playLoop(int track, int repeat) {
        loops++;
        super.playLoop(track, repeat);
    }

    public void stopAll() {
        stops++;
        super.stopAll();
    }

    public int count(int track) {
        int n = 0;
        for (int t : played)
            if (t == track)
                n++;
        return n;
    }
}
