/**
 * Handset key layout: with standard softkeys the top action is on the left softkey and the bottom
 * one on the right.
 */
final class Codes
{

    static boolean standardSoftkeys = true;
}
