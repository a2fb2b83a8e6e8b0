/**
 * 16.16 fixed-point arithmetic: a value v is held as v * 65536 in a long. Angles are radians in
 * fixed point; sin and cos take any angle.
 */
final class MyMath
{
	/** 1.0 */
	static final long ONE = 1L << 16;
	/** pi, 3.14159 * 65536 */
	static final long PI = 205887;

	static long toFP(int i)
	{
		return (long) i << 16;
	}

	/** Rounded to the nearest integer. */
	static int toInt(long fp)
	{
		return (int) ((fp + (ONE >> 1)) >> 16);
	}

	static long mul(long a, long b)
	{
		return (a * b) >> 16;
	}

	static long div(long a, long b)
	{
		return (a << 16) / b;
	}

	/** Degrees to radians, both in fixed point. */
	static long toRadians(long degrees)
	{
		return degrees * PI / (180 * ONE);
	}

	static int sin(long rad)
	{
		return (int) Math.floor(Math.sin((double) rad / ONE) * ONE + 0.5);
	}

	static int cos(long rad)
	{
		return (int) Math.floor(Math.cos((double) rad / ONE) * ONE + 0.5);
	}
}
