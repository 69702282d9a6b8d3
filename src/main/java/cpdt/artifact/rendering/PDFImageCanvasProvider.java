/*
 * Renders barcode4j bars into an AWT BufferedImage. The constructor clears a fixed 1110 by 100
 * pixel area to white, then switches the graphics colour to black, so every later bar fill is
 * black. Text requests draw nothing.
 */
package cpdt.artifact.rendering;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.krysalis.barcode4j.TextAlignment;
import org.krysalis.barcode4j.output.AbstractCanvasProvider;
import org.krysalis.barcode4j.output.CanvasProvider;

public class PDFImageCanvasProvider extends AbstractCanvasProvider implements
      CanvasProvider {

   int orientation;
   BufferedImage image;
   Graphics graphics;
   private float height;

   public PDFImageCanvasProvider(BufferedImage image, int orientation,
         float height) {
      super(orientation);
      this.image = image;
      graphics = image.getGraphics();

      graphics.setColor(Color.WHITE);
      graphics.fillRect(0, 0, 1110, 100);
      graphics.setColor(Color.BLACK);

      this.height = height;
   }

   public void deviceFillRect(double x, double y, double w, double h) {

      try {
         // Coordinates are truncated to int, and every bar uses the constructor height instead of
         // h.
         graphics.fillRect((int) x, (int) y, (int) w, (int) height);

      } catch (Exception e) {
      }

   }

   public void deviceText(String text, double x, double y, double size,
         String fontName, double width, TextAlignment alignment) {
   }
}
