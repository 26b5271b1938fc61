/**
 * The handset family, which picks among the alternative texts of the platform menu rows: 2 for a
 * plain MIDP handset, 0 and 1 for the two vendor families.
 */
final class Platform
{

    static int getVariant()
    {
        return 2;
    }
}
