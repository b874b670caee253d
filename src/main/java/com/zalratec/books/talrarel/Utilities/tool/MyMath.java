/*
 * Plane geometry helpers for straight lines written as y = kx + b. calculateK and calculateB
 * derive a line from two points, calculateIntersection finds where two lines meet, and the two
 * b-offset methods shift a line parallel to itself by a distance. A vertical line is marked by k
 * equal to Double.MAX_VALUE, and its b then holds the x-coordinate instead of an intercept; each
 * line method checks for that marker. The other methods compute a signed rotation angle between
 * two vectors and the distance between two points.
 */
package com.zalratec.books.talrarel.Utilities.tool;

import android.graphics.PointF;

public class MyMath
{
	private static boolean isNaN_kHappenned = false;

	/**
	 *	@category 分别传入某一条线的k值，和相邻两条页面边界的距离，求另一条平行边界的b值
	 */
	public static double calculateUperBwithDistanceAndAnotherB(double distance, double anotherUperB,
															   double kOfUperLine)
	{
		if(kOfUperLine == Double.MAX_VALUE)
			return anotherUperB - distance;

		// Two parallel lines at perpendicular distance d differ in b by d·sqrt(1+k²). For example,
		// k = 1 and d = 2 raise b by about 2.83. For a vertical line b is an x-coordinate, so the
		// branch above subtracts d directly.
		return anotherUperB + distance * Math.sqrt(1 + Math.pow(kOfUperLine, 2));
	}

	/**
	 *	@category 功能同上，以下是求下边界的b值
	 */
	public static double calculateLowerBwithDistanceAndAnotherB(double distance, double anotherLowerB,
																double kOfLowerLine)
	{
		if(kOfLowerLine == Double.MAX_VALUE)
			return anotherLowerB + distance;

		// Mirrors the upper case: it subtracts the offset, or for a vertical line adds d to the
		// x-coordinate.
		return anotherLowerB - distance * Math.sqrt(1 + Math.pow(kOfLowerLine, 2));
	}

	public static void calculateIntersection(final double k1, final double b1,
											 final double k2, final double b2,
											 PointF intersection)
	{
		// parallel lines have no intersection; leave the point untouched
		if(k1 == k2)
		{
			return;
		}

		// A vertical line's b is its x, so the other line is evaluated at that x.
		if(k1 == Double.MAX_VALUE)
		{
			intersection.x = (float)b1;
			intersection.y = (float)(k2 * intersection.x + b2);
		}
		else if(k2 == Double.MAX_VALUE)
		{
			intersection.x = (float)b2;
			intersection.y = (float)(k1 * intersection.x + b1);
		}
		else
		{
			// the normal situation
			intersection.x = (float)((b2 - b1) / (k1 - k2));
			// With k1 = 1, b1 = 0, k2 = -1 and b2 = 4, x is (4 - 0) / 2 = 2 and y is 2.
			intersection.y = (float)(k1 * intersection.x + b1);
		}
	}

	public static double calculateK(final PointF begin, final PointF destination)
	{
		if(begin.x == destination.x)
			return Double.MAX_VALUE;

		// For example, (0,0) to (2,4) gives slope 2. The vertical marker returned above avoids a
		// division by zero.
		return (begin.y - destination.y) / (begin.x - destination.x);
	}

	public static double calculateB(final PointF point_onTheStaightLine,
			                               final PointF destinationPoint)
	{
		double kUndetermined = calculateK(point_onTheStaightLine, destinationPoint);

		if(kUndetermined == Double.MAX_VALUE)
			return point_onTheStaightLine.x;

		// Takes b from the destination point: slope 2 through (2,4) gives b = 4 - 4 = 0.
		return destinationPoint.y - kUndetermined * destinationPoint.x;
	}

	public static float calculateShadowRotateAngle(final Vector vector_a,
												   final Vector vector_b,
												   byte direction)
	{
		float norm_mul = (float) Math.sqrt(Math.pow(vector_a.x, 2) + Math.pow(vector_a.y, 2)) *
				(float) Math.sqrt(Math.pow(vector_b.x, 2) + Math.pow(vector_b.y, 2));

		// The 2D cross product divided by the product of the norms is the sine of the angle from a
		// to b, so asin yields -90 to 90 degrees. For example, a = (1,0) and b = (0,1) give 90. A
		// zero-length vector makes this 0/0 and the angle NaN.
		float norm_sinValue = (vector_a.x * vector_b.y - vector_a.y * vector_b.x) / norm_mul;

		float rad = (float) Math.asin(norm_sinValue);
		float angle = (float) (rad * 180.0 / Math.PI);

		// direction picks a quadrant correction: 0 gives 180 - angle, 1 negates the angle, 2 gives
		// 180 + angle, and 3 or any other value leaves it unchanged.
		switch (direction)
		{
			case 0:
				angle = 180 - angle;
				break;

			case 1:
				angle = -angle;
				break;

			case 2:
				angle = 180 + angle;
				break;

			case 3:
				break;
		}

		return angle;
	}

	public static float calculatePointsDistant(final PointF pointCorner, final PointF pointSillNormal)
	{
		// Euclidean distance: (0,0) and (3,4) give 5.
		return (float)Math.sqrt(Math.pow(pointCorner.x - pointSillNormal.x, 2) +
						Math.pow(pointCorner.y - pointSillNormal.y, 2));
	}
}
