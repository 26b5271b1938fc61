/**
 * Holds one playing card as byte indexes into the ranks and suits tables, with -1 meaning unknown.
 * toString joins rank text then suit text, so Card(12, 0) prints "As" and a default card, mapped
 * to the last table entries, prints "Xx".
 */
final class Card
{

    public static String ranks[] = {
        "2", "3", "4", "5", "6", "7", "8", "9", "T", "J", 
        "Q", "K", "A", "X"
    };
    public static String suits[] = {
        "s", "h", "d", "c", "x"
    };
    public byte rank;
    public byte suit;

    public Card()
    {
        rank = -1;
        suit = -1;
    }

    public Card(byte rank, byte suit)
    {
        this.rank = rank;
        this.suit = suit;
    }

    private String getRankText()
    {
        if (rank == -1)
            return ranks[13];
        else
            return ranks[rank];
    }

    private String getSuitText()
    {
        if (suit == -1)
            return suits[4];
        else
            return suits[suit];
    }

    public final String toString()
    {
        return (new StringBuffer()).append(getRankText()).append(getSuitText()).toString();
    }

    public static String rankAt(int i)
    {
        return ranks[i];
    }
}
