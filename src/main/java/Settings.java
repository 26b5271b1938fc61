/**
 * Holds package-wide static settings, each a flag or small integer with its starting value. The
 * class has no methods, so other code reads and assigns these fields directly.
 */
final class Settings
{

    static boolean soundEnabled = true;
    static int maxVoices = 2;
    static int baseVolume = 0;
    static boolean musicEnabled = true;
    static boolean effectsEnabled = true;
    static boolean debugMode = false;
    static boolean vibrationEnabled = true;
    static int frameRate = 2;
    static boolean loopingEnabled = true;
    static boolean fastMode = false;
    static boolean showFps = true;
    static boolean cheatsEnabled = false;
    static boolean logging = false;
    static boolean networkEnabled = false;
    static boolean demoMode = false;
    static boolean firstRun = true;

}
