/*
 * Contract for components that output a list of PDFBox artifacts in one call.
 */
package cpdt.artifact.rendering;

import cpdt.artifact.model.PDFBoxArtifact;

import java.util.List;

public interface PDFBoxArtifactRenderer
{
    void render(List<PDFBoxArtifact> artifact);
}
