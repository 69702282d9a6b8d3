/*
 * Exercises the PDFBox path of ArtifactPdfRendererImpl. Each test builds a DynamicDataSpec of
 * positioned fields, stores it with a blank letter page in MapTemplateDao, and renders the shared
 * values map. It then checks the extracted text, the page count or the drawing operators. Covered
 * are plain, bold, tm, right-aligned and OCR-font fields; page numbers and total pages; barcodes;
 * a list block that spills onto a second page; copy counts chosen by copyArgs; wrap-mode columns
 * with a totals line; and a missing template.
 */
package cpdt.artifact.rendering;

import static cpdt.artifact.rendering.MapTemplateDao.field;
import static cpdt.artifact.rendering.MapTemplateDao.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cpdt.artifact.model.PDFBoxArtifact;
import cpdt.artifact.model.PaperSize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.util.PDFOperator;
import org.apache.pdfbox.util.PDFTextStripper;
import org.junit.Test;

public class PDFBoxRendererTest {

    /**
     * JUnit creates a new instance for each test, so every test starts with an empty DAO and an
     * empty values map.
     */
    private final MapTemplateDao dao = new MapTemplateDao();
    private final Map<String, String> values = new HashMap<>();

    private PDDocument render(String name, DynamicDataSpec spec) throws Exception {
        dao.add(name, spec);
        // No stylesheet cache is given, since a PDFBoxArtifact goes through the template client
        // alone.
        return new ArtifactPdfRendererImpl(null, new PDFBoxTemplateCacheClientImpl(dao))
                .render(new PDFBoxArtifact(name, values, 1, PaperSize.PP));
    }

    private static String pageText(PDDocument pdf, int page) throws Exception {
        PDFTextStripper stripper = new PDFTextStripper();
        // Pages here count from 1. Sorting by position reads top to bottom, so the page-number
        // fields at y 770 come first.
        stripper.setStartPage(page);
        stripper.setEndPage(page);
        stripper.setSortByPosition(true);
        return stripper.getText(pdf);
    }

    /** Counts the lines stroked with the "l" operator on a page. */
    private static int lines(PDDocument pdf, int page) throws Exception {
        int count = 0;
        // This takes the tokens of the page's content stream. The page index here counts from 0,
        // unlike in pageText.
        List<?> tokens = ((PDPage) pdf.getDocumentCatalog().getAllPages().get(page)).getContents().getStream().getStreamTokens();
        for (Object token : tokens) {
            if (token instanceof PDFOperator && "l".equals(((PDFOperator) token).getOperation())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void fillsTextAListOverTwoPagesAndBarcodes() throws Exception {
        DynamicDataSpec spec = new DynamicDataSpec();
        text(spec, 0, 50, 750, "shipper");
        field(spec, 0, 50, 730, "title", null, true, false, false, 0, null);
        field(spec, 0, 50, 710, "product", null, false, true, false, 0, null);
        // The x of 0 is ignored, since margin 550 right-aligns the amount there.
        field(spec, 0, 0, 690, "amount", null, false, false, false, 550, null);
        field(spec, 0, 50, 670, "ocr", null, false, false, false, 0, "OCR");
        text(spec, 0, 450, 770, "page-number");
        // Total pages sits at x 500, beside the page number at x 450, both at y 770. That is why
        // each page's text is expected to start with the page number and then 2.
        spec.setTotalPagesDataField(500, 770, 12, "total-pages", null, false, false, false, false, false, false, null, null, 0, false, null, null, 0, null, false);
        field(spec, 0, 50, 300, "code128", "128", false, false, false, 0, null);
        field(spec, 0, 50, 250, "code128img", "128IMG", false, false, false, 0, null);
        field(spec, 0, 50, 150, "codabar", "codabar", false, false, false, 0, null);
        field(spec, 0, 300, 250, "matrix", "2D", false, false, false, 0, null);
        spec.createBlock(1, "page", "items", null, null);
        // Rows sit at y 600, 580, 560, 540 and 520. With the cutoff at 550, the test expects the
        // first three on page one and the rows at 540 and 520 moved to page two.
        spec.getBlocks().get(1).setBlockPageCutoff(550);
        for (int row = 1; row <= 5; row++) {
            field(spec, 1, 50, 620 - 20 * row, "items-desc:" + row, null, false, false, true, 0, null);
        }
        values.put("shipper", "Acme Imports");
        values.put("title", "Commercial Invoice");
        values.put("product", "Widget(TM) Pro");
        values.put("amount", "1,234.50");
        values.put("ocr", "0123456789");
        values.put("code128", "SHIP1001");
        values.put("code128img", "SHIP1001");
        values.put("codabar", "a12345678b");
        values.put("matrix", "SHIP-1001");
        // List keys are written as list name, dash, column, colon, row number. The list size says
        // how many rows of values there are.
        values.put("items-list-size", "5");
        for (int item = 1; item <= 5; item++) {
            values.put("items-desc:" + item, "Item " + (char) ('A' + item - 1));
        }

        try (PDDocument pdf = render("invoice", spec)) {
            assertEquals(2, pdf.getNumberOfPages());
            String first = pageText(pdf, 1);
            assertTrue(first, first.startsWith("1 2"));
            for (String text : new String[] {"AcmeImports", "CommercialInvoice", "WidgetTMPro", "1,234.50",
                    "0123456789", "ItemA", "ItemC"}) {
                // Spaces are removed before matching. The tm field's value, Widget(TM) Pro, is
                // expected to come out as WidgetTMPro.
                assertTrue(text + " in " + first, first.replace(" ", "").contains(text));
            }
            String second = pageText(pdf, 2);
            assertTrue(second, second.contains("Item D") && second.contains("Item E") && second.startsWith("2 2"));
            // No row may appear on both pages: Item D only on page two, Item C only on page one.
            assertTrue(first + second, !first.contains("Item D") && !second.contains("Item C"));
        }
    }

    @Test
    public void copyArgsSetTheNumberOfCopies() throws Exception {
        DynamicDataSpec spec = new DynamicDataSpec();
        text(spec, 0, 50, 750, "shipper");
        // copyArgs pairs value keys with copy counts. With rush false and export true, the test
        // expects export's two copies, one page each.
        spec.setCopyArgs("rush:3,export:2");
        values.put("shipper", "Acme Imports");
        values.put("rush", "false");
        values.put("export", "true");
        try (PDDocument pdf = render("copies", spec)) {
            assertEquals(2, pdf.getNumberOfPages());
        }
    }

    @Test
    public void wrapModeSplitsLongValuesAndDrawsTheTotalsLine() throws Exception {
        DynamicDataSpec spec = new DynamicDataSpec();
        DynamicListInfo listInfo = spec.getListInfo();
        listInfo.setListMode(DynamicListInfo.WRAP_MODE);
        listInfo.addWrappingColumn(new DynamicWrappingColumn("customs-desc", 12, 90));
        listInfo.addNonWrappingColumn("customs-amount");
        listInfo.addList("customs");
        // customs-desc wraps at 90pt in 12pt type, and customs-amount never wraps. The customs
        // list gets a totals line under its amount column: 80 long, 1.5 wide, offset 6, 12pt,
        // bold.
        listInfo.addTotalColumnToList("customs", "amount", new DynamicListTotalProperties(80, 1.5f, 6, 12, true));
        text(spec, 0, 50, 750, "shipper");
        spec.createBlock(1, "page", "customs", null, null);
        // There are eight row slots, 20pt apart from y 680 down to 540, though only three items
        // are given. The extra slots take the wrapped lines.
        for (int row = 1; row <= 8; row++) {
            field(spec, 1, 50, 700 - 20 * row, "customs-desc:" + row, null, false, false, true, 0, null);
            field(spec, 1, 0, 700 - 20 * row, "customs-amount:" + row, null, false, false, true, 500, null);
        }
        values.put("shipper", "Acme Imports");
        values.put("total-items", "3");
        values.put("customs-list-size", "3");
        String[][] items = {{"Bolts", "10.00"}, {"Wooden crates for heavy machine parts", "20.00"}, {"Total", "30.00"}};
        for (int item = 1; item <= 3; item++) {
            values.put("customs-desc:" + item, items[item - 1][0]);
            values.put("customs-amount:" + item, items[item - 1][1]);
        }

        try (PDDocument pdf = render("customs", spec)) {
            // Render rewrites the caller's list size. The second description wraps to three lines,
            // so three items fill 1 + 3 + 1 = 5 rows.
            assertEquals("5", values.get("customs-list-size"));
            String text = PdfText.of(pdf);
            // Wrapped lines follow their item, and the amount stays on the item's first line only.
            assertTrue(text, text.matches("(?s).*Bolts 10.00\\s+Wooden crates 20.00\\s+for heavy\\s+machine parts\\s+Total 30.00.*"));
            // Exactly one l operator is expected: the totals rule.
            assertEquals(1, lines(pdf, 0));
        }
    }

    @Test
    public void missingTemplateGivesNull() throws Exception {
        // The DAO has nothing under "none", and the renderer answers null rather than throwing.
        assertNull(new PDFBoxRenderer(new PDFBoxTemplateCacheClientImpl(dao)).createPdf(values, "none"));
    }
}
