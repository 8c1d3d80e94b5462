/*
 * Holds a mutable x/y pair, which Anchor uses as its drag offset.
 */
package application;

public class Delta {
	public double x;
	public double y;
}
