/**
 * Hands the running canvas to code that is not given it.
 */
final class Application
{

    static Resources canvas;

    static Resources getCanvas()
    {
        return canvas;
    }
}
