/**
 * The chip denominations from low to high; index i is also the chip sprite's palette.
 */
final class ChipValues
{

    static int[] denominations = {1, 5, 25, 100, 500, 1000, 5000};
}
