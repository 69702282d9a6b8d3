/*
 * Exercises ZPLRenderer through createZPL(values, templateName), using a template lookup that
 * builds variants of one sample label from the example package. Each test fills the values map,
 * renders, and searches the resulting ZPL text for expected fragments. Multi-page output is split
 * on the "^XZ" terminator followed by CRLF. JUnit creates a new instance for each test, so the
 * renderer and the map start empty every time.
 */
package cpdt.artifact.rendering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cpdt.artifact.stylesheet.StylesheetException;
import cpdt.example.Example;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.ClassPathResource;

public class ZPLRendererTest {

    /** The caller's finder: the sample label as it is ("label"), in truncate mode, or without its list. */
    private final ZPLRenderer renderer = new ZPLRenderer(id -> {
        // The label resource is read again on every lookup. Only "truncate" and "plain" change its
        // text.
        try {
            String label = IOUtils.toString(Example.class.getResourceAsStream("label.zpl"), "UTF-8");
            switch (id.getTemplateName()) {
                case "label": return new ByteArrayResource(label.getBytes("UTF-8"));
                case "truncate": return new ByteArrayResource(label.replace(",wrap,", ",truncate,").getBytes("UTF-8"));
                case "plain": return new ByteArrayResource(label.substring(label.indexOf("^XA")).getBytes("UTF-8"));
                // Any other name is looked up on the classpath under cpdt/example, and "missing"
                // resolves here.
                default: return new ClassPathResource("cpdt/example/" + id.getTemplateName() + ".zpl");
            }
        } catch (java.io.IOException e) {
            // A read failure surfaces as IllegalStateException, not as the StylesheetException
            // that missingTemplateThrows expects.
            throw new IllegalStateException(e);
        }
    });
    /**
     * Keys left out of this map are how the tests show placeholders and conditions without a
     * value.
     */
    private final Map<String, String> values = new HashMap<>();

    @Test
    public void fillsPlaceholdersAndDropsThoseWithoutValue() {
        values.put("shipper", "ACME");
        String zpl = renderer.createZPL(values, "plain");
        assertTrue(zpl, zpl.startsWith("^XA\r\n^FO50,40^A0N,30,30^FDACME^FS\r\n"));
        // With no page values the footer renders as "Page /", and no "[" survives in the output.
        assertTrue(zpl, zpl.contains("^FDPage /^FS") && !zpl.contains("["));
    }

    @Test
    public void conditionShowsTheNextLineOnlyWhenTrue() {
        // With "hazardous" absent the conditional line is left out, and once it is "true" the line
        // appears.
        assertFalse(renderer.createZPL(values, "plain").contains("HAZARDOUS"));
        values.put("hazardous", "true");
        assertTrue(renderer.createZPL(values, "plain").contains("^FDHAZARDOUS^FS"));
    }

    @Test
    public void barcodesGetTheirSubsets() {
        values.put("barcode", "AB123456789CD");
        // The value starts in subset B (">:") for "AB" and switches to subset C (">5") for the
        // even run "12345678". The odd "9" goes back to subset B (">6") together with "CD".
        assertTrue(renderer.createZPL(values, "plain").contains("^FO50,120^BY3^BCN,100,N,N,N^FD>:AB>512345678>69CD^FS"));
        values.put("barcode", "SHIP1001");
        // This value gets the sixth ^BC parameter "A" (automatic mode) and no inline subset codes.
        assertTrue(renderer.createZPL(values, "plain").contains("^BY3^BCN,100,N,N,N,A^FDSHIP1001^FS"));
    }

    @Test
    public void escapesCaretsAndNonAsciiLetters() {
        values.put("shipper", "M\u00fcller ^ S\u00f6hne");
        // The field gets ^FH| so "|" marks hex bytes: "^" becomes |5E, and ü and ö become |81 and
        // |94.
        assertTrue(renderer.createZPL(values, "plain").contains("^FD^FH|^FDM|81ller |5E S|94hne^FS"));
    }

    /**
     * Keys are 1-based and each quantity equals its position, so the third description "Washers"
     * gets qty 3.
     */
    private void items(String... descriptions) {
        values.put("total-items", String.valueOf(descriptions.length));
        for (int i = 1; i <= descriptions.length; i++) {
            values.put("items-desc:" + i, descriptions[i - 1]);
            values.put("items-qty:" + i, String.valueOf(i));
        }
    }

    @Test
    public void truncateModeCutsLongItemsAndNumbersPages() {
        items("Bolts", "Nuts", "Washers", "Galvanised steel brackets for heavy loads", "Screws");
        // String.split drops trailing empty strings, so two labels yield a length of 2.
        String[] pages = renderer.createZPL(values, "truncate").split("\\^XZ\r\n");
        assertEquals(2, pages.length);
        // Three rows fit on each page, 30 dots apart (260, 290, 320). Page 1 holds items 1 to 3,
        // and page 2 holds the long item cut to 34 characters, then Screws, then an empty row at
        // 320.
        assertTrue(pages[0], pages[0].contains("^FDBolts^FS") && pages[0].contains("^FDWashers^FS^FO400,320^A0N,20,20^FD3^FS")
                && pages[0].contains("Page 1/2"));
        assertTrue(pages[1], pages[1].contains("^FDGalvanised steel brackets for heav^FS") && pages[1].contains("^FDScrews^FS")
                && pages[1].contains("^FO50,320^A0N,20,20^FD^FS") && pages[1].contains("Page 2/2"));
    }

    @Test
    public void wrapModeWrapsLongItemsOntoNextPages() {
        items("Bolts", "Galvanised steel brackets for heavy loads", "Screws");
        String[] pages = renderer.createZPL(values, "label").split("\\^XZ\r\n");
        assertEquals(2, pages.length);
        // The long item breaks at a word boundary: "…heavy" sits on row 290 with qty 2, and
        // "loads" takes row 320 with an empty quantity. That pushes Screws to row 260 of page 2.
        assertTrue(pages[0], pages[0].contains("^FDBolts^FS") && pages[0].contains("^FDGalvanised steel brackets for heavy^FS^FO400,290^A0N,20,20^FD2^FS")
                && pages[0].contains("^FDloads^FS^FO400,320^A0N,20,20^FD^FS") && pages[0].contains("Page 1/2"));
        assertTrue(pages[1], pages[1].contains("^FDScrews^FS^FO400,260^A0N,20,20^FD3^FS") && pages[1].contains("Page 2/2"));
    }

    @Test
    public void wrapModeKeepsAnItemWithAnEmptyDescription() {
        items("Bolts", "", "Screws");
        String zpl = renderer.createZPL(values, "label");
        // An empty description still takes row 290 with qty 2, so Screws lands at 320 and the
        // total stays one page.
        assertTrue(zpl, zpl.contains("^FO50,290^A0N,20,20^FD^FS^FO400,290^A0N,20,20^FD2^FS")
                && zpl.contains("^FDScrews^FS^FO400,320^A0N,20,20^FD3^FS") && zpl.contains("Page 1/1"));
    }

    @Test(expected = StylesheetException.class)
    public void missingTemplateThrows() {
        renderer.createZPL(values, "missing");
    }
}
