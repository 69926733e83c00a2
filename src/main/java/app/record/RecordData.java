package app.record;

/**
 * The saved record: five ints, stored in this order in record 1 of "GameRecord".
 */
public final class RecordData {
    public int bestScore;
    public int bestTime1;
    public int bestTime2;
    public int bestTime3;
    public int bestTime4;
}
