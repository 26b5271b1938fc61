/** SKELETON */
final class GameScreen extends GameScreen2
{
    GameScreen(Object midlet, Object display) { super(midlet, display); }
    void updateFrame() throws Exception {}
    void drawFrame() throws Exception {}
}
