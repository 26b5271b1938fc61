/**
 * How this handset's sound works, read by SoundManager. The game loop drains the sound queues
 * itself, and "playing" is asked of the player, not judged by time.
 */
final class DeviceConfig
{

    static boolean soundEnabled = true;
    static boolean soundPreloadPlayers = false;
    static boolean soundRealizeOnLoad = false;
    static boolean soundPrefetchOnLoad = false;
    static boolean soundRewindOnPlay = true;
    static boolean soundReleaseOnStop = false;
    static boolean soundThreaded = false;
    static boolean soundTrackByTime = false;
    static int fps = 20;
}
