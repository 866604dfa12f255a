package melvavo.styles;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Button mit Icon und runder Fläche: zeichnet sich beschnitten auf ein
 * abgerundetes Rechteck (Bogen >= Kantenlänge ergibt einen Kreis).
 */
public class RoundButton extends JButton {

    /**
     * Eckenbogen des abgerundeten Rechtecks in Pixel.
     */
    private final int arc;

    public RoundButton(ImageIcon icon, int arc) {
        super(icon);
        this.arc = arc;
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Paints through a copy so the clip and antialiasing stay out of the caller's Graphics;
        // the copy is disposed after painting.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.clip(new RoundRectangle2D.Float(0, 0, getWidth(), getHeight(), arc, arc));
        super.paintComponent(g2);
        g2.dispose();
    }
}
