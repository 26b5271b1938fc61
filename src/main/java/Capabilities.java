/**
 * What the handset offers beyond the Canvas: its title bar and the pointer notifications.
 */
final class Capabilities
{

    /** The int names the display the title is for; this handset has one. */
    static void setTitle(String title, int display)
    {
        Application.getCanvas().setTitle(title);
    }

    // PokerCanvas keeps the pointer state itself; this handset needs no more from a touch.
    static void onPointerPressed(int x, int y)
    {
    }

    static void onPointerDragged(int x, int y)
    {
    }

    static void onPointerReleased(int x, int y)
    {
    }
}
