package harmony.java.awt;

/**
 * Replacement for droidText's colour type, which no registry here serves: OpenPDF, which keeps
 * droidText's com.lowagie API, takes java.awt.Color, which this extends.
 */
public class Color extends java.awt.Color {

    public Color(int r, int g, int b) {
        super(r, g, b);
    }
}
