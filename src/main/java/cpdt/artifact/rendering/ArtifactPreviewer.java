/*
 * Shows artifacts through FOP's preview instead of producing files or print jobs. Output is
 * limited to one paper size, which defaults to PP; passing a null paper size to the second
 * constructor previews every size.
 */
package cpdt.artifact.rendering;

import cpdt.artifact.model.PaperSize;
import cpdt.util.xml.StylesheetSource;

import java.util.Set;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;

import org.apache.fop.apps.FOPException;

/**
 * Used to view one or all artifacts for preview.
 *
 */
public class ArtifactPreviewer implements ArtifactRenderer {

    private final FopRenderer renderer;
    private PaperSize paperSize = PaperSize.PP;
    
    public ArtifactPreviewer(StylesheetSource stylesheetSource) {
        renderer = new FopRenderer(stylesheetSource);
    }

    public ArtifactPreviewer(StylesheetSource stylesheetSource, PaperSize paperSize) {
        renderer = new FopRenderer(stylesheetSource);
        this.paperSize = paperSize;
    }

    @Override
    public void render(Source xmlArtifactSet) {
        render(ArtifactUtil.extractArtifacts(xmlArtifactSet, paperSize));
    }

    @Override
    public void render(Set<Artifact> artifactSet) {
        // The paper check is repeated here because a set handed in directly has not gone through
        // the extraction filter.
        for (Artifact artifact : artifactSet) {
        	PaperSize paper = artifact.getPaper();
        	if(paperSize != null && !paperSize.equals(paper)) {
        		continue;
        	}
            render(artifact.getSource(), artifact.getStylesheetId());
        }
    }

    /**
     * Package-private, so code in this package can preview a single source by stylesheet id, with
     * FOP and transformer errors made unchecked.
     */
    void render(Source xmlSource, String artifactTypeName) {
        try {
            renderer.preview(xmlSource, artifactTypeName);
        } catch (FOPException e) {
            throw new ArtifactRenderException(e);
        } catch (TransformerException e) {
            throw new ArtifactRenderException(e);
        }
    }
}
