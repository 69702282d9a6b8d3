/*
 * Writes one PDF per artifact with ArtifactFileWriter into the folder given as the first argument.
 * It then renders the same set into a merged artifact-set.pdf there and prints the sorted folder
 * listing. Both renderers share one StylesheetCache backed by the classpath DAO.
 */
package cpdt.example;

import cpdt.artifact.rendering.ArtifactFileWriter;
import cpdt.artifact.rendering.ArtifactPdfRendererImpl;
import cpdt.artifact.rendering.StylesheetCache;
import cpdt.artifact.rendering.dao.StylesheetDao;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * Renders the sample artifact set to a merged PDF and to one PDF per artifact.
 * Usage: Example OUTPUT_FOLDER
 */
public class Example {

    /** The caller's stylesheet DAO: reads <stylesheetId>.xsl shipped beside this class. */
    public static final StylesheetDao STYLESHEET_DAO = new StylesheetDao() {
        @Override
        public Source getTemplate(String stylesheetId) {
            // An id with no matching .xsl makes getResource return null, and toString then throws
            // NullPointerException.
            return new StreamSource(Example.class.getResource(stylesheetId + ".xsl").toString());
        }
    };

    public static Source sampleArtifactSet() {
        // A new Source is built per call, because main renders the set twice.
        return new StreamSource(Example.class.getResource("artifact-set.xml").toString());
    }

    public static void main(String[] args) throws IOException {
        // Running with no argument throws ArrayIndexOutOfBoundsException.
        File folder = new File(args[0]);
        StylesheetCache stylesheets = new StylesheetCache(STYLESHEET_DAO);

        new ArtifactFileWriter(stylesheets, folder.getPath()).render(sampleArtifactSet());

        File merged = new File(folder, "artifact-set.pdf");
        // Try-with-resources closes the document after it is saved.
        try (PDDocument document = new ArtifactPdfRendererImpl(stylesheets, null).render(sampleArtifactSet())) {
            document.save(merged);
        } catch (org.apache.pdfbox.exceptions.COSVisitorException e) {
            // The PDFBox save exception is wrapped so main only declares IOException.
            throw new IOException(e);
        }
        File[] written = folder.listFiles();
        // Files sort by pathname, so the printed order is stable.
        Arrays.sort(written);
        for (File file : written) {
            System.out.println("wrote " + file.getPath());
        }
    }
}
