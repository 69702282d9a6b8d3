package cpdt.artifact.rendering;

import cpdt.artifact.model.PDFBoxArtifact;
import cpdt.artifact.model.PaperSize;
import cpdt.util.xml.StylesheetSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.SortedSet;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;

import org.apache.commons.io.IOUtils;
import org.apache.fop.apps.FOPException;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFMergerUtility;

/**
 * Provides rendering of XML artifacts into PDFBox PDDocuments that can be either saved into
 * a file or merged with other PDFBox documents.
 * 
 */
public class ArtifactPdfRendererImpl implements ArtifactPdfRenderer {

    private final FopRenderer renderer;
    private final PDFBoxRenderer pdfBoxRenderer;
    /**
     * Null means no paper filter: artifacts of every paper size are rendered.
     */
    private final PaperSize paperSize;

    /**
     * Constructor. Set the StylesheetSource; artifacts of all paper sizes are rendered.
     * @param stylesheetSource The Stylesheet Source
     * @param templateCache the PDFBox template cache
     */
    public ArtifactPdfRendererImpl(StylesheetSource stylesheetSource, PDFBoxTemplateCache templateCache) {
    	this(stylesheetSource, templateCache, null);
    }

    /**
     * Constructor. Set the StylesheetSource and Paper Size.
     * @param stylesheetSource The Stylesheet Source
     * @param templateCache the PDFBox template cache
     * @param paperSize The Paper Size for the PDF Document.
     */
    public ArtifactPdfRendererImpl(StylesheetSource stylesheetSource, PDFBoxTemplateCache templateCache, 
    		PaperSize paperSize) {
    	renderer = new FopRenderer(stylesheetSource);
    	pdfBoxRenderer = new PDFBoxRenderer(templateCache);
    	this.paperSize = paperSize;
    }

    /**
     * Render PDF document for all or some artifacts.
     * @param xmlArtifactSet Contains all artifacts which are specified in the artifact set 
     * file and included in the implementation of ArtifactPdfRenderer (see constructors).
     */
    @Override
	public PDDocument render(Source xmlArtifactSet) {
    	   		
    	//Extract the Artifacts by Paper Size.
        SortedSet<Artifact> artifacts = ArtifactUtil.extractArtifacts(xmlArtifactSet, paperSize);
    
        //If only one artifact is to be rendered then we don't need to 
        //aggregate any pages. We can render the pdf and return it.
        if (artifacts.size() == 1) {
        	// The single artifact's document is returned as is. An empty set skips this branch and
        	// yields an empty PDDocument.
        	return render(artifacts.first());
        }        
    	
    	// The merged document belongs to the caller, who must close it.
    	PDDocument allPDF = null;
    	boolean merged = false;
    	
        try {
			allPDF = new PDDocument();
			PDFMergerUtility merger = new PDFMergerUtility();

            //Render each of the artifacts separately in order.
            for (Artifact artifact : artifacts) {
                // Null means the paper size did not match, and that artifact is left out. Pages
                // follow the set order: ordinal, then stylesheet id.
                PDDocument artifactPDF = render(artifact);
                if (artifactPDF != null) {
                    try {
                        merger.appendDocument(allPDF, artifactPDF);
                    } finally {
                    	// Each part is closed once its pages are appended, even if the append
                    	// fails.
                    	artifactPDF.close();
					}
                }
            }
            merged = true;
		} catch (IOException ex) {
            throw new ArtifactRenderException( ex );
		} finally {
			// A failed merge closes the partly merged document, which no caller gets.
			if (!merged) {
				IOUtils.closeQuietly(allPDF);
			}
		}
        
    	return allPDF;
    }
    
    /**
     * Render PDF document for a single PDFBox artifact.
     * @param pdfBoxArtifact Contains the dynamic values and the name of the template
     * to render.
     */
    @Override
	public PDDocument render(PDFBoxArtifact pdfBoxArtifact) {
    	// Template rendering does not apply the paper size filter.
    	return pdfBoxRenderer.createPdf(pdfBoxArtifact.getDynamicValues(), pdfBoxArtifact.getTemplateName());
    }
    
    /**
     * Render PDF document for a single artifact.
     * @param artifact Contains the data and the stylesheet id and other information needed
     * to render a single artifact.
     */
    @Override
	public PDDocument render(Artifact artifact) {
    	// The public single-artifact call applies the paper filter too. It returns null instead of
    	// a document, so callers must check for null.
    	if(paperSize != null && !paperSize.equals(artifact.getPaper())) {
    		//Artifact isn't of correct paper size so don't render.
    		return null;
    	}
    	return render(artifact.getSource(), artifact.getStylesheetId());
    }

    /**
     * Render PDF document. Used externally if the Stylesheet id is known to render
     * the PDF.
     * @param xmlSource The Source object containing XML.
     * @param stylesheetId The stylesheet type id.
     */
    @Override
	public PDDocument render(Source xmlSource, String stylesheetId) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            renderer.createPdf(xmlSource, stylesheetId, baos);                    
        	// The FOP output is fully buffered and reloaded so PDFBox can merge or save it. The
        	// caller owns the returned document.
        	return PDDocument.load(new ByteArrayInputStream(baos.toByteArray()));
        } catch (IOException e) {
            throw new ArtifactRenderException(e);
        } catch (FOPException e) {
            throw new ArtifactRenderException(e);
        } catch (TransformerException e) {
            throw new ArtifactRenderException(e);
        }
    }   
}
