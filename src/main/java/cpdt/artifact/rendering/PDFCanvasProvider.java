/*
 * Renders barcode4j bars onto a PDFBox page content stream. Each bar's x and width are divided by
 * a fixed divisor, then the bar is shifted right by startX and drawn from startY with the height
 * given at construction. Text requests do nothing, so only bars appear. Stream IOExceptions are
 * rethrown as ArtifactRenderException.
 */
package cpdt.artifact.rendering;

import java.awt.Color;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.krysalis.barcode4j.TextAlignment;
import org.krysalis.barcode4j.output.AbstractCanvasProvider;
import org.krysalis.barcode4j.output.CanvasProvider;

public class PDFCanvasProvider extends AbstractCanvasProvider implements
      CanvasProvider {
   private static final float scalar = 78.836320f;

   private float startX;
   private float startY;
   private float height;

   int orientation;
   PDPageContentStream stream;

   public PDFCanvasProvider(PDPageContentStream stream, int orientation,
         float startX, float startY, float height) {
      super(orientation);
      this.stream = stream;
      this.startX = startX;
      this.startY = startY;
      this.height = height;
   }

   public void deviceFillRect(double x, double y, double w, double h) {
      try {
         // The y and h arguments are unused. For example, x = 157.67264 gives xf = 2, so the bar
         // starts 2 units right of startX.
         float xf = ((float) x / scalar);
         float wf = ((float) w / scalar);
         stream.setLineWidth(wf);
         stream.setStrokingColor(Color.BLACK);
         stream.fillRect(startX + xf, startY, wf, height);
         stream.stroke();
      } catch (IOException e) {
         throw new ArtifactRenderException(e);
      }
   }

   public void deviceText(String text, double x, double y, double size,
         String fontName, double width, TextAlignment alignment) {
   }
}
