/*
 * Checks the XSLT path of ArtifactPdfRendererImpl. Each artifact of the sample set becomes PDF
 * output through its cached stylesheet, and the parts are merged into one PDDocument. A paper
 * given to the constructor drops artifacts of other paper. A single Source can be rendered under a
 * stylesheet id of the caller's choice. The last test drives FopRenderer directly with a
 * stylesheet Source.
 */
package cpdt.artifact.rendering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cpdt.artifact.model.PaperSize;
import cpdt.example.Example;

import java.io.ByteArrayOutputStream;

import javax.xml.transform.stream.StreamSource;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Test;

public class ArtifactPdfRendererImplTest {

    private final StylesheetCache stylesheets = new StylesheetCache(Example.STYLESHEET_DAO);

    @Test
    public void mergesOnePartPerArtifactInOrder() throws Exception {
        // The second argument is the PDFBox template client, which this path doesn't need. With no
        // paper argument, all three sample artifacts render, one page each.
        try (PDDocument pdf = new ArtifactPdfRendererImpl(stylesheets, null).render(Example.sampleArtifactSet())) {
            assertEquals(3, pdf.getNumberOfPages());
            String text = PdfText.of(pdf);
            // The part order follows ArtifactUtil's sort by ordinal then stylesheet id: SHP_LBL,
            // then SHP_BL_IC_PP, then SHP_CI_PP.
            int label = text.indexOf("Shipping Label");
            int bill = text.indexOf("Bill of Lading");
            int invoice = text.indexOf("Commercial Invoice");
            assertTrue(text, label >= 0 && label < bill && bill < invoice);
            // SHIP-2002 comes from the label's data. SHIP-1001 is searched from the bill's
            // position, so text in the label part can't satisfy the check.
            assertTrue(text, text.indexOf("SHIP-2002") > label && text.indexOf("SHIP-1001", bill) < invoice);
        }
    }

    @Test
    public void rendersOnlyArtifactsOfItsPaper() throws Exception {
        // With PP as the paper, the label is left out, leaving the bill and the invoice.
        ArtifactPdfRendererImpl renderer = new ArtifactPdfRendererImpl(stylesheets, null, PaperSize.PP);
        try (PDDocument pdf = renderer.render(Example.sampleArtifactSet())) {
            String text = PdfText.of(pdf);
            assertEquals(2, pdf.getNumberOfPages());
            assertTrue(text, text.contains("Bill of Lading") && !text.contains("Shipping Label"));
        }
        Artifact label = ArtifactUtil.extractArtifacts(Example.sampleArtifactSet(), PaperSize.LABEL).first();
        // An artifact of another paper gives null, not an empty document.
        assertEquals(null, renderer.render(label));
    }

    @Test
    public void rendersSourceWithStylesheetId() throws Exception {
        // The label's data goes through the invoice stylesheet, so the output has the invoice
        // title with the label's shipment number.
        try (PDDocument pdf = new ArtifactPdfRendererImpl(stylesheets, null)
                .render(ArtifactUtil.extractArtifact(Example.sampleArtifactSet(), "SHP_LBL"), "SHP_CI_PP")) {
            String text = PdfText.of(pdf);
            assertTrue(text, text.contains("Commercial Invoice") && text.contains("SHIP-2002"));
        }
    }

    @Test
    public void fopRendererTakesStylesheetDirectly() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new FopRenderer().createPdf(ArtifactUtil.extractArtifact(Example.sampleArtifactSet(), "SHP_LBL"),
                new StreamSource(Example.class.getResource("SHP_LBL.xsl").toString()), out);
        // The bytes are loaded into PDFBox only to read back the text.
        try (PDDocument pdf = PDDocument.load(new java.io.ByteArrayInputStream(out.toByteArray()))) {
            assertTrue(PdfText.of(pdf).contains("Shipment SHIP-2002"));
        }
    }
}
