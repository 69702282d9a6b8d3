/*
 * Holds what one PDFBox render needs: a template name, field values keyed by data-field name, a
 * copy count and a paper size, all set once by the constructor.
 */
package cpdt.artifact.model;

import java.util.Map;

/**
 * A PDF template to fill with dynamic values, and how to print it.
 */
public class PDFBoxArtifact {
    private final String templateName;
    private final Map<String, String> dynamicValues;
    private final int copies;
    private final PaperSize paper;

    public PDFBoxArtifact(String templateName, Map<String, String> dynamicValues, int copies, PaperSize paper) {
        this.templateName = templateName;
        // The caller's map is kept by reference. The renderer can write into it: the wrap-mode
        // test sees customs-list-size change after rendering.
        this.dynamicValues = dynamicValues;
        this.copies = copies;
        this.paper = paper;
    }

    public String getTemplateName() {
        return templateName;
    }

    public Map<String, String> getDynamicValues() {
        return dynamicValues;
    }

    public int getCopies() {
        return copies;
    }

    public PaperSize getPaper() {
        return paper;
    }
}
