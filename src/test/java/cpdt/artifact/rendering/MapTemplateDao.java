package cpdt.artifact.rendering;

import cpdt.artifact.rendering.dao.PdfBoxTemplateDao;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

/** The caller's template DAO in the tests: a blank letter page and its spec, serialized under "<name>-SER". */
public class MapTemplateDao implements PdfBoxTemplateDao {

    private final Map<String, byte[]> templates = new HashMap<>();

    public MapTemplateDao add(String name, DynamicDataSpec spec) throws Exception {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage(PDPage.PAGE_SIZE_LETTER));
            document.save(pdf);
        }
        ByteArrayOutputStream ser = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(ser)) {
            out.writeObject(spec);
        }
        templates.put(name, pdf.toByteArray());
        templates.put(name + "-SER", ser.toByteArray());
        return this;
    }

    @Override
    public byte[] getTemplate(String source) {
        return templates.get(source);
    }

    /** Adds a plain text field to the spec's block. */
    public static void text(DynamicDataSpec spec, int block, float x, float y, String name) {
        field(spec, block, x, y, name, null, false, false, false, 0, null);
    }

    /** Adds a 12pt field; a non-zero margin right-aligns it there. */
    public static void field(DynamicDataSpec spec, int block, float x, float y, String name, String barcode,
            boolean bold, boolean tm, boolean listItem, float margin, String fontName) {
        spec.addDataFieldToBlock(block, x, y, 12, name, barcode, false, bold, false, false, tm, listItem, null, null,
                margin, false, null, null, 0, fontName, false);
    }
}
