/*
 * Holds one tile's offsets, size, shadow offsets, depth, sprite name and its mirror, flip and
 * light switches. All fields are final and package-private, so a tile is set once through its
 * constructor and read directly within the package.
 */
package formats;

/**
 * One TILE line of a VOL polygon: its sprite, placement and transformations.
 */
public class Tile {
    final int xOffset, yOffset, width, height, xShadow, yShadow, depth;
    final String spriteName;
    final boolean isMirror, isFlipped, isLight;

    public Tile(int xOffset, int yOffset, int width, int height, int xShadow, int yShadow, int depth,
                String spriteName, boolean isMirror, boolean isFlipped, boolean isLight) {
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.width = width;
        this.height = height;
        this.xShadow = xShadow;
        this.yShadow = yShadow;
        this.depth = depth;
        this.spriteName = spriteName;
        this.isMirror = isMirror;
        this.isFlipped = isFlipped;
        this.isLight = isLight;
    }
}
