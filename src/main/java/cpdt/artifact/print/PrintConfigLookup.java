package cpdt.artifact.print;

import cpdt.domain.print.DocumentType;
import cpdt.domain.print.PaperTypeId;

/**
 * Mostly a wrapper around a map of DocumentType to Printer name.
 *
 */
public interface PrintConfigLookup {
    
    /** Gets the printer configured for the document type. */
    String getPrinter(DocumentType documentType);

    /** Gets the paper required for the document type. */
    PaperTypeId getPaperType(DocumentType documentType);
    
    /** Gets the document type configured for the artifact type, or null. */
    DocumentType getDocumentType(String artifactType);
}
