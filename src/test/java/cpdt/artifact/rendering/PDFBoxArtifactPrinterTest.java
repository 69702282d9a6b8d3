/*
 * Checks that PDFBoxArtifactPrinter fills a template from PDFBoxArtifact values and prints it only
 * for mapped types. The printed file comes back with its text as outlines, so the page is
 * rasterized in gray and dark pixels are counted in two windows: one around the field and one to
 * its right.
 */
package cpdt.artifact.rendering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cpdt.artifact.model.PDFBoxArtifact;
import cpdt.artifact.model.PaperSize;
import cpdt.domain.print.PaperTypeId;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Test;

public class PDFBoxArtifactPrinterTest {

    @Test
    public void printsAFilledTemplate() throws Exception {
        DynamicDataSpec spec = new DynamicDataSpec();
        MapTemplateDao.text(spec, 0, 50, 750, "shipper");
        // Both template names share one spec: a single shipper field at x 50, y 750 on a letter
        // page.
        MapTemplateDao dao = new MapTemplateDao().add("SHP_CI_PP", spec).add("SHP_LBL", spec);
        Map<String, String> values = new HashMap<>();
        values.put("shipper", "Acme Imports");
        // Only the invoice type is mapped.
        PrintedPdfs printed = new PrintedPdfs().map("SHP_CI_PP", PrintedPdfs.QUEUE, PaperTypeId.PP);

        // The label has no document type, so it gets no job
        new PDFBoxArtifactPrinter(new PDFBoxTemplateCacheClientImpl(dao), printed).render(Arrays.asList(
                new PDFBoxArtifact("SHP_CI_PP", values, 1, PaperSize.PP), new PDFBoxArtifact("SHP_LBL", values, 1, PaperSize.PP)));
        List<File> files = printed.await(1);
        assertEquals(files.toString(), 1, files.size());
        // PDFBox prints text as outlines: look for ink where the field stands, 50pt in and 42pt down
        try (PDDocument pdf = PDDocument.load(files.get(0))) {
            BufferedImage page = ((PDPage) pdf.getDocumentCatalog().getAllPages().get(0))
                    .convertToImage(BufferedImage.TYPE_BYTE_GRAY, 72);
            // The band x 45 to 150, rows 30 to 46, covers the start of the value. The band x 200
            // to 300 on the same rows must stay blank, so the value lies at the field's position
            // and nowhere to its right in that band.
            assertTrue(ink(page, 45, 30, 150, 46) > 50);
            assertEquals(0, ink(page, 200, 30, 300, 46));
        }
    }

    private static int ink(BufferedImage image, int x0, int y0, int x1, int y1) {
        int dark = 0;
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                // On a TYPE_BYTE_GRAY image, getRGB repeats the gray level in every channel, so
                // the low byte is the level. Anything under 128 counts as dark.
                if ((image.getRGB(x, y) & 0xff) < 128) {
                    dark++;
                }
            }
        }
        return dark;
    }
}
