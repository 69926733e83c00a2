package app.record;

/**
 * The saved record: five ints, stored in this order in record 1 of "GameRecord".
 */
public final class RecordData {
    public int bestScore;
    public int bestTime;
    public int totalKills;
    public int totalCoins;
    public int totalDeaths;
}
