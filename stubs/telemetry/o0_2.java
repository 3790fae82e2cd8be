// Stand-in for the media library's time and arithmetic helpers.
package telemetry;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

/** Time conversion and scaling without overflow. */
public final class o0_2 {
    private static final long UNSET = -9223372036854775807L;
    private static final BigInteger LONG_MIN = BigInteger.valueOf(Long.MIN_VALUE);
    private static final BigInteger LONG_MAX = BigInteger.valueOf(Long.MAX_VALUE);

    private o0_2() {
    }

    /** Milliseconds to microseconds; the unset value and Long.MIN_VALUE pass unchanged. */
    public static long x(long ms) {
        if (ms == UNSET || ms == Long.MIN_VALUE) {
            return ms;
        }
        return ms * 1000;
    }

    /**
     * {@code value * multiplier / divisor} rounded with {@code mode}, computed exactly; a
     * quotient beyond the long range saturates at Long.MIN_VALUE / Long.MAX_VALUE.
     */
    public static long E(long value, long multiplier, long divisor, RoundingMode mode) {
        if (divisor == 0) {
            throw new ArithmeticException("/ by zero");
        }
        BigInteger quotient = new BigDecimal(BigInteger.valueOf(value).multiply(BigInteger.valueOf(multiplier)))
                .divide(BigDecimal.valueOf(divisor), 0, mode).toBigIntegerExact();
        if (quotient.compareTo(LONG_MAX) > 0) {
            return Long.MAX_VALUE;
        }
        if (quotient.compareTo(LONG_MIN) < 0) {
            return Long.MIN_VALUE;
        }
        return quotient.longValue();
    }
}
