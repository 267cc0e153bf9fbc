package unnamed;

/**
 * Stand-in for the device's music player: the tree names no sound file, so this plays nothing.
 * It keeps the track it was last asked to play and whether it is playing.
 */
public final class MusicPlayer {
    private static int track = -1;
    private static boolean playing = false;

    private MusicPlayer() {
    }

    public static synchronized void play(int newTrack) {
        track = newTrack;
        playing = true;
    }

    public static synchronized void stop() {
        playing = false;
    }

    public static synchronized int getTrack() {
        return track;
    }

    public static synchronized boolean isPlaying() {
        return playing;
    }
}
