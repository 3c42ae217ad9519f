/*
 * Star count per photo, read by drawStars, plus a stage value.
 */
package game;

public final class StarTable
{
	static int[] starCounts =
		{
		0, 5, 4, 2, 3, 4, 5, 1, 1, 1, 1, 5, 2, 4, 5, 4, 1, 2, 4, 3, 1
		};
	static int stage = 0;
}
