/**
 * static methods for converting between units and to/from pts
 *
 * x-units can be: mm, pt or pixels
 * y-units can be: mm, pt or pixels
 */
public class Units
{
    private static final double POINTS_PER_INCH = 72.0;
    /**
     * Inches per millimetre, about 1/25.4.
     */
    private static final double MM_IN_INCHES = 0.0393701;
    private static final double MM_PER_PIXEL = 0.341796875;

    public static final double A4_WIDTH = 210.0;
    public static final double A4_HEIGHT = 297.0;

    private static final double MM_PER_INCH = 25.4;

    /**
     * 10 mm gives 0.393701 in, about 28.35 pt.
     */
    public static double mmToPoints(double y)
    {
        return (y * MM_IN_INCHES * POINTS_PER_INCH);
    }

    public static double pixelsToPoints(double y)
    {
        y = y * MM_PER_PIXEL;

        return mmToPoints(y);
    }

    /**
     * The argument is a pixel count; 100 px gives about 34.18 mm.
     */
    public static double pixelsTomm(double mm)
    {
        mm *= MM_PER_PIXEL;

        return mm;
    }

    public static double mmToPixels(double m)
    {
        return(m / MM_PER_PIXEL);
    }

    public static double inchesTomm(double y)
    {
        return y * MM_PER_INCH;

    }

    /**
     * 72 pt is 1 in, or 25.4 mm, about 74.31 px.
     */
    public static double pointsToPixels(double y)
    {
        y /= POINTS_PER_INCH; // points to inches
        y = inchesTomm(y);    // inches to mm
        y = mmToPixels(y);    // mm to pixels

        return y;
    }
}
