package formats;

/**
 * An integer position of a VOL file.
 */
public class Point2D {
    /**
     * Package-private and final, so fixed once constructed.
     */
    final int x, y;

    public Point2D(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
