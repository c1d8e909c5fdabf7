/*
 * Static math helpers: a clock-seeded random range, three easing curves in 8-bit fixed point, a
 * quadratic Bezier interpolation in thousandths, and a vector angle in degrees built from an
 * arctangent correction table. The only shared state is the Random created in the static block.
 */
package unnamed;

import java.util.Random;

public final class RandomSource {

    private static Random random;
    private static final long[] atanCorrection;

    public static int randomInRange(int min, int max) {

        // nextInt may be negative, so the remainder lies in -(n-1)..n-1 with n = max - min + 1,
        // and abs folds it to 0..n-1. Example: min 3 and max 5 give n = 3 and results 3..5. max
        // must be at least min, since n = 0 would divide by zero.
        return Math.abs(RandomSource.random.nextInt() % (max - min + 1)) + min;
    }

    // Smoothstep ease of t/total, computed on the remaining fraction; 8-bit fixed point
    public static long bezierFirst(long t, long total) {

        if (t < 0L) {

            return 0L;
        }

        // muInv is 1 - t/total in 256ths and the result is 256 minus its smoothstep. Example: t =
        // total/2 gives muInv 128, mu2 64 and basis 128; t = 0 gives 0 and t = total gives 256.
        // total must not be zero.
        long muInv = (total - t << 8) / total;
        long mu2 = muInv * muInv >> 8;
        long basis = 256L - (3L * mu2 - 2L * (mu2 * muInv >> 8));
        return basis;
    }

    // Cubic ease-in of t/total; 8-bit fixed point
    public static long bezierSecond(long t, long total) {

        if (t < 0L) {

            return 0L;
        }

        // Example: t = total/2 gives mu 128, muSq 64 and basis 32, which is 0.125 of 256.
        long mu = (t << 8) / total;
        long muSq = mu * mu >> 8;
        long basis = muSq * mu >> 8;
        return basis;
    }

    // Cubic ease-out of t/total; 8-bit fixed point
    public static long bezierThird(long t, long total) {

        if (t < 0L) {

            return 0L;
        }

        long mu = (t << 8) / total;
        long muSq = mu * mu >> 8;
        long muCb = muSq * mu >> 8;
        // Equals 1 - (1 - u)^3 in 256ths: t = total/2 gives 384 - 192 + 32 = 224.
        long basis = 3L * mu - 3L * muSq + muCb;
        return basis;
    }

    // Quadratic bezier from start to end through control
    // Returns the interpolated position
    public static int easeInterpolate(int start, int end, int control, int progress, int count) {

        if (progress >= 1000) {

            return end;
        }

        // Fixed-point interpolation at 1000 scale
        int result =
            start - (int) ((long) (start - control) * progress / 1000);
        // Takes a second lerp from control toward end, then pulls the first result toward that
        // point by the same fraction. Example: start 0, control 100, end 100 and progress 500 give
        // 50, then 100, then 75. The long casts keep the products from overflowing int.
        result -=
            (int) ((long) (result - (control - (int) ((long) (control - end) * progress / 1000)))
                * progress / 1000);
        return result;
    }

    // Angle of the vector (x, y) in degrees, from a fixed-point arctangent lookup
    public static int angleOf(long x, long y) {

        long absX = x;

        if (x < 0L) {

            absX = 0L - absX;
        }

        long absY = y;

        if (y < 0L) {

            absY = 0L - absY;
        }

        long ratio;
        long shallow;

        // The smaller component over the larger gives ratio in 0..512 in 9-bit fixed point, and
        // shallow records that x is the larger; both zero returns 0.
        if (absY <= absX) {

            if (absX == 0L) {

                if (y >= 0L) {

                    return 0;
                }

                return 2;
            }

            ratio = (absY << 9) / absX;
            shallow = 1L;
        }
        else {

            if (absY == 0L) {

                if (x >= 0L) {

                    return 1;
                }

                return 3;
            }

            ratio = (absX << 9) / absY;
            shallow = 0L;
        }

        // 1024 units per quarter turn
        long turn = atanCorrection[(int) (ratio >> 2)] + ratio;

        // ratio >> 2 is at most 128, the table's last index, where the entry is 0, so ratio 512
        // gives turn 512, half a quarter turn; the branches below shift turn into the quadrant of
        // (x, y).
        if (x >= 0L) {

            if (y >= 0L) {

                if (shallow != 0L) {

                    turn = 1024L - turn;
                }
            }
            else if (shallow != 0L) {

                turn += 1024L;
            }
            else {

                turn = 2048L - turn;
            }
        }
        else if (y >= 0L) {

            if (shallow != 0L) {

                turn += 3072L;
            }
            else {

                turn = 4096L - turn;
            }
        }
        else if (shallow != 0L) {

            turn = 3072L - turn;
        }
        else {

            turn += 2048L;
        }

        long degrees;

        // Converts to degrees offset by 180 and wraps negatives into 0..359. Traced: (1, 0) gives
        // 90, (0, 1) gives 180, (-1, 0) gives 270 and (0, -1) gives 0.
        if ((degrees = 180L - (turn * 90L >> 10)) < 0L) {

            degrees += 360L;
        }

        return (int) degrees;
    }

    static {

        int[] binomialCoefficients = {5, -10, 10, -5, 1};
        int[] smootherstepCoefficients = {0, 0, 10, -15, 6};
        // Seeded from the clock, so each run yields a different sequence.
        random = new Random(System.currentTimeMillis());
        int[] cosineTable = {65536, 65526, 65496, 65446, 65376, 65286, 65176, 65047, 64898, 64729, 64540, 64332, 64104, 63856,
                63589, 63303, 62997, 62672, 62328, 61965, 61583, 61183, 60763, 60325, 59870, 59395, 58903, 58393, 57865,
                57319, 56756, 56175, 55577, 54963, 54331, 53683, 53019, 52339, 51643, 50931, 50203, 49460, 48702, 47929,
                47142, 46341, 45525, 44695, 43852, 42995, 42125, 41243, 40347, 39440, 38521, 37590, 36647, 35693, 34728,
                33753, 32768, 31772, 30767, 29752, 28729, 27696, 26656, 25606, 24550, 23486, 22414, 21336, 20251, 19160,
                18064, 16962, 15854, 14742, 13625, 12504, 11380, 10251, 9120, 7986, 6850, 5712, 4571, 3430, 2287, 1143,
                0};
        atanCorrection = new long[]{0L, 1L, 2L, 3L, 4L, 5L, 7L, 8L, 9L, 10L, 11L, 12L, 13L, 14L, 15L, 16L, 17L, 18L, 19L, 20L, 21L,
                22L, 23L, 24L, 25L, 26L, 27L, 28L, 28L, 29L, 30L, 31L, 32L, 32L, 33L, 34L, 35L, 35L, 36L, 37L, 37L, 38L,
                39L, 39L, 40L, 40L, 41L, 41L, 42L, 42L, 43L, 43L, 44L, 44L, 44L, 45L, 45L, 45L, 45L, 46L, 46L, 46L, 46L,
                46L, 46L, 46L, 46L, 46L, 46L, 46L, 46L, 46L, 46L, 46L, 46L, 46L, 45L, 45L, 45L, 44L, 44L, 44L, 43L, 43L,
                43L, 42L, 42L, 41L, 41L, 40L, 39L, 39L, 38L, 38L, 37L, 36L, 35L, 35L, 34L, 33L, 32L, 31L, 31L, 30L, 29L,
                28L, 27L, 26L, 25L, 24L, 23L, 22L, 21L, 19L, 18L, 17L, 16L, 15L, 14L, 12L, 11L, 10L, 8L, 7L, 6L, 4L, 3L,
                1L, 0L};
    }
}
