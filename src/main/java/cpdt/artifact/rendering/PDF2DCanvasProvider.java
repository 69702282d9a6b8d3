/*
 * Lets barcode4j draw barcode bars into a PDFBox page content stream, offsetting each bar from a
 * starting point on the page.
 */
package cpdt.artifact.rendering;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.krysalis.barcode4j.TextAlignment;
import org.krysalis.barcode4j.output.AbstractCanvasProvider;
import org.krysalis.barcode4j.output.CanvasProvider;

public class PDF2DCanvasProvider extends AbstractCanvasProvider implements CanvasProvider 
{
	private float startX;
	private float startY;
	int orientation;
	PDPageContentStream stream;
	
	public PDF2DCanvasProvider(PDPageContentStream st, int orientation, float startingX, float startingY) 
    {
        super(orientation);
        stream = st;
        startX = startingX;
        startY = startingY;
    }
	
	public void deviceFillRect(double x, double y, double w, double h) 
    {
		try 
        {
			// Barcode x is added to startX and y is subtracted from startY, because PDF
			// coordinates grow upward. For example, start (100, 700) and bar (2, 10) fill at (102,
			// 690). Write failures become ArtifactRenderException.
			stream.fillRect(startX + (float) x, startY - (float) y, (float) w, (float) h);
		} catch (IOException e) {
			throw new ArtifactRenderException(e);
		}
	}

	public void deviceText(String text, double x, double y, double fontSize, String fontName, double width, TextAlignment alignment) 
    {
	
	}
	
	
}
