/*
 * Holds a mutable 2D position as two JavaFX double properties, plus the sectors that use it. Any
 * change to x or y fires a listener that asks each of those sectors to rebuild its polygon.
 * Equality and hashing go by truncated integer coordinates. The string forms print up to three
 * decimals, with y scaled by 1.5557.
 */
package formats;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

public class Point {

    /**
     * Pattern "0" under Locale.ENGLISH gives a dot separator and no grouping; with three fraction
     * digits allowed, 2.5 prints as 2.5 and 3.0 as 3.
     */
    private static final DecimalFormat df = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
    static {
        df.setMaximumFractionDigits(3);
    }

    public DoubleProperty x, y;
    /**
     * Filled through addSector with no duplicate check; SEC.deleteSector removes entries by
     * editing the list returned from getSectors.
     */
    private List<Sector> sectors = new ArrayList<>();

    public Point(double x, double y) {
        this.x = new SimpleDoubleProperty(x);
        this.y = new SimpleDoubleProperty(y);

        this.x.addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> ov,
                                Number oldX, Number x) {
                update();
            }
        });

        this.y.addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> ov,
                                Number oldY, Number y) {
                update();
            }
        });

    }

    private void update() {
        //when x or y is changed, update all sectors
        for (Sector sector : sectors)
            sector.updatePolygon();
    }

    public List<Sector> getSectors() {
        return sectors;
    }

    /**
     * Builds a new array on each call, so changing it does not move the point.
     */
    public Double[] getPoint() {
        return new Double[]{x.get(), y.get()};
    }

    public void addSector(Sector sector) {
        this.sectors.add(sector);
    }

    @Override
    public String toString() {
        // Example: (10, 2) prints as "10 3.111".
        return df.format(x.doubleValue()) + " " + df.format(y.doubleValue() * 1.5557);
    }

    public String toString(int offsetX, int offsetY) {
        // Offsets are added before the y scaling, so offsetY is scaled too: (10, 2) with offsets
        // (1, 1) gives "11 4.667".
        return df.format(x.doubleValue() + offsetX) + " " + df.format((y.doubleValue() + offsetY) * 1.5557);
    }

    @Override
    public boolean equals(Object other) {
        // Casting truncates toward zero, so x values 1.9 and 1.2 match, and -0.5 matches 0.4
        // because both become 0.
        if (other instanceof Point && (int) x.get() == (int) ((Point) other).x.get() && (int) y.get() == (int) ((Point) other).y.get())
            return true;
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same truncated values as equals, so equal points hash alike.
        return Objects.hash((int) x.get(), (int) y.get());
    }

    public void setXY(double x, double y) {
        // Each set fires its own listener, so every sector updates twice, the first time with the
        // new x and the old y.
        this.x.set(x);
        this.y.set(y);
    }

}
