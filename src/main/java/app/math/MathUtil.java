/*
 * Supplies integer-only math in a fixed-point scale with 11 fraction bits, where 2048 stands for
 * 1.0. It provides fixed multiply and divide, sine and cosine of whole degrees from a quarter-wave
 * table, a bounded random number and a lap-time formatter. The static block fills the table and
 * creates the shared Random and StringBuffer before any method runs.
 */
package app.math;

import java.util.Random;

public final class MathUtil
{

    private static final int[] sineTable;

    private static Random random;
    private static StringBuffer timeBuffer;

    static
    {
        // Holds sin of 0 to 90 degrees, one entry per degree, scaled so the last entry 2048 is
        // 1.0; sin folds every other angle onto it.
        sineTable = new int[]
        {
            0, 35, 71, 107, 142, 178, 214, 249, 285, 320, 
            355, 390, 425, 460, 495, 530, 564, 598, 632, 666, 
            700, 733, 767, 800, 832, 865, 897, 929, 961, 992, 
            1023, 1054, 1085, 1115, 1145, 1174, 1203, 1232, 1260, 1288, 
            1316, 1343, 1370, 1396, 1422, 1448, 1473, 1497, 1521, 1545, 
            1568, 1591, 1613, 1635, 1656, 1677, 1697, 1717, 1736, 1755, 
            1773, 1791, 1808, 1824, 1840, 1856, 1870, 1885, 1898, 1911, 
            1924, 1936, 1947, 1958, 1968, 1978, 1987, 1995, 2003, 2010, 
            2016, 2022, 2028, 2032, 2036, 2040, 2043, 2045, 2046, 2047,
            2048
        };
        random = new Random();
        timeBuffer = new StringBuffer();

    }

    public MathUtil()
    {
    }

    /**
     * Takes longs so the full product fits before the shift back by 11: 3072 (1.5) times 4096
     * (2.0) is 12582912, shifted to 6144 (3.0).
     */
    public static int multiplyFixed(long num1, long num2)
    {
        long product = num1 * num2;// * 2^22
        long result = product >> 11;// * 2^11

        return (int)result;
    }

    /**
     * Shifts the dividend up by 11 first so the quotient keeps the scale: divideFixed(2048, 4096)
     * is 4194304 / 4096 = 1024, or 0.5. A num2 of 0 throws ArithmeticException.
     */
    public static int divideFixed(int num1, int num2)
    {
        long num1_tmp = num1 << 11;
        long result = num1_tmp / (long)num2; // * 2^11 / * 2^0 = * 2^11

        return (int)result;
    }

    /**
     * Folds the angle into 0 to 360 by whole turns, then mirrors it into the table: sin(200) takes
     * the third branch and returns -sineTable[20], which is -700.
     */
    public static int sin(int num1)
    {
        while (num1 > 360)
            num1 -= 360;

        while (num1 < 0)
            num1 += 360;

        if (0 <= num1 && num1 <= 90)
            return sineTable[num1];

        if (90 < num1 && num1 <= 180)
            return sineTable[180 - num1];

        if (180 < num1 && num1 <= 270)
            return -sineTable[num1 - 180];

        if (270 < num1 && num1 <= 360)
            return -sineTable[360 - num1];
        else
            return 0;
    }

    public static int cos(int num1)
    {
        return sin(90 - num1);
    }

    public static int randomBelow(int bound)
    {
        int rnd = random.nextInt();
        if (rnd < 0)
            rnd = -rnd;

        return rnd % bound;
    }

    // 将毫秒数转为00'00"00格式
    public static String formatTime(long ms)
    {
        int min = 0;
        int sec = 0;
        int hundredms = 0;
        
        // The last field counts tenths of a second, 0 to 9, so it always gets a leading zero:
        // 83450 ms gives 83 s and 450 ms, then tenth 4, 1 min and 23 s, so 01'23"04. The shared
        // buffer is cleared on each call.
        int sec_tmp = (int)(ms / 1000L);
        int mod_index1 = (int)(ms - sec_tmp * 1000);
        hundredms = mod_index1 / 100;
        min = sec_tmp / 60;
        sec = sec_tmp - min * 60;

        timeBuffer.delete(0, timeBuffer.length());

        if (min < 10)
        {
            timeBuffer.append("0");
            timeBuffer.append(min);
            timeBuffer.append("'");
        }
        else
        {
            timeBuffer.append(min);
            timeBuffer.append("'");
        }

        if (sec < 10)
        {
            timeBuffer.append("0");
            timeBuffer.append(sec);
            timeBuffer.append("\"");
        }
        else
        {
            timeBuffer.append(sec);
            timeBuffer.append("\"");
        }

        if (hundredms < 10)
        {
            timeBuffer.append("0");
            timeBuffer.append(hundredms);
        }
        else
            timeBuffer.append(hundredms);

        return timeBuffer.toString();
    }

}
