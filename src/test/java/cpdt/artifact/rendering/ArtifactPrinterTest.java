/*
 * Checks ArtifactPrinter. It renders artifacts and sends them to printers it finds through a
 * PrintConfigLookup. PrintedPdfs serves both as that lookup and as the reader of the files the
 * queue writes. The tests expect a few rules: an artifact whose type has no document type is
 * skipped; a printer whose paper differs from the artifact's is skipped; and a printer that can't
 * be found raises PrintConfigException when SHP_LBL is the only mapped type.
 */
package cpdt.artifact.rendering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cpdt.artifact.print.PrintConfigException;
import cpdt.domain.print.PaperTypeId;
import cpdt.example.Example;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import javax.xml.transform.Source;

import org.junit.Test;

public class ArtifactPrinterTest {

    private final StylesheetCache stylesheets = new StylesheetCache(Example.STYLESHEET_DAO);

    @Test
    public void printsArtifactsOfThePrintersPaper() throws Exception {
        // The label's printer holds plain paper, so the label is skipped; the invoice's own
        // printer does not exist, but it follows the bill of lading onto that one's printer.
        PrintedPdfs printed = new PrintedPdfs()
                .map("SHP_LBL", PrintedPdfs.QUEUE, PaperTypeId.PP)
                .map("SHP_BL_IC_PP", PrintedPdfs.QUEUE, PaperTypeId.PP)
                .map("SHP_CI_PP", "NO_SUCH_PRINTER", PaperTypeId.PP);
        // Printing is observed through the files the queue writes, not through what render
        // returns.
        new ArtifactPrinter(stylesheets, printed).render(Example.sampleArtifactSet());
        List<File> files = printed.await(2);
        // A size of exactly two also shows that the skipped label produced no job.
        assertEquals(files.toString(), 2, files.size());
        // Jobs come back in job order, and the bill sorts ahead of the invoice. text strips
        // spaces, hence BillofLading.
        String first = PrintedPdfs.text(files.get(0));
        assertTrue(first, first.contains("BillofLading") && first.contains("SHIP-1001"));
        assertTrue(PrintedPdfs.text(files.get(1)).contains("CommercialInvoice"));
    }

    @Test
    public void anArtifactWithoutDocumentTypeIsNotPrinted() throws Exception {
        PrintedPdfs printed = new PrintedPdfs().map("SHP_LBL", PrintedPdfs.QUEUE, PaperTypeId.PP);
        Source data = ArtifactUtil.extractArtifact(Example.sampleArtifactSet(), "SHP_LBL");
        // Both artifacts carry the label's data and pp paper. Only SHP_LBL has a mapping, so
        // SHP_CI_PP gets no document type and no job.
        new ArtifactPrinter(stylesheets, printed).render(new TreeSet<>(Arrays.asList(
                new Artifact("SHP_LBL", "0", data, "1", "pp"), new Artifact("SHP_CI_PP", "1", data, "1", "pp"))));
        List<File> files = printed.await(1);
        assertEquals(files.toString(), 1, files.size());
        assertTrue(PrintedPdfs.text(files.get(0)).contains("ShippingLabel"));
    }

    @Test
    public void printsOneArtifactByTypeName() throws Exception {
        PrintedPdfs printed = new PrintedPdfs().map("SHP_LBL", PrintedPdfs.QUEUE, PaperTypeId.LABEL);
        // Unlike in the sample-set test, SHP_LBL is mapped here to a label-paper printer, so the
        // label does print.
        new ArtifactPrinter(stylesheets, printed)
                .render(ArtifactUtil.extractArtifact(Example.sampleArtifactSet(), "SHP_LBL"), "SHP_LBL");
        List<File> files = printed.await(1);
        assertEquals(files.toString(), 1, files.size());
        String text = PrintedPdfs.text(files.get(0));
        assertTrue(text, text.contains("ShippingLabel") && text.contains("SHIP-2002"));
    }

    @Test
    public void unknownPrinterIsAPrintConfigException() {
        PrintedPdfs printed = new PrintedPdfs().map("SHP_LBL", "NO_SUCH_PRINTER", PaperTypeId.LABEL);
        try {
            new ArtifactPrinter(stylesheets, printed).render(Example.sampleArtifactSet());
            fail();
        } catch (PrintConfigException e) {
            // The message combines the printer name and the problem, while getPrinterName gives
            // the name alone.
            assertEquals("Printer name: NO_SUCH_PRINTER, Problem: Printer not available", e.getMessage());
            assertEquals("NO_SUCH_PRINTER", e.getPrinterName());
        }
    }
}
