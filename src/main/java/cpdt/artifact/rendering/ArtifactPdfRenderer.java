package cpdt.artifact.rendering;

import cpdt.artifact.model.PDFBoxArtifact;

import javax.xml.transform.Source;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * Allows rendering of Artifacts or just raw artifact data using a set of stylesheets.
 *
 */
public interface ArtifactPdfRenderer {

    /**
     * Create PDF document for all or some artifacts.
     * @param xmlArtifactSet Contains all artifacts which are specified in the artifact set 
     * file and included in the implementation of ArtifactPdfRenderer (see constructors).
     */
    PDDocument render(Source xmlArtifactSet) throws ArtifactRenderException;
    /**
     * Create PDF document for a single artifact.
     * @param pdfBoxArtifact The PDF box artifact
     */
    PDDocument render(PDFBoxArtifact pdfBoxArtifact);

    /**
     * Create PDF document. Used externally if the Stylesheet id is known to render
     * the PDF.
     * @param xmlSource The Source object containing XML.
     * @param stylesheetId The stylesheet type id.
     */
    PDDocument render(Source xmlSource, String stylesheetId) throws ArtifactRenderException;

    /**
     * Create PDF document for a single artifact.
     * @param artifact Contains the data and the stylesheet id and other information needed
     * to render a single artifact.
     */
   PDDocument render(Artifact artifact) throws ArtifactRenderException;

}
