/*
 * Reads PDF text with PDFTextStripper, from a loaded document or from a file.
 */
package cpdt.artifact.rendering;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;

/** Reads the text of PDFs back in the tests. */
public final class PdfText {

    private PdfText() {}

    public static String of(PDDocument document) throws IOException {
        return new PDFTextStripper().getText(document);
    }

    /**
     * Loads the file and closes it after reading. The other overload leaves closing to its caller.
     */
    public static String of(File file) throws IOException {
        try (PDDocument document = PDDocument.load(file)) {
            return of(document);
        }
    }
}
