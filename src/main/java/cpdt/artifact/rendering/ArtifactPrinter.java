/*
 * Prints artifacts by mapping each artifact's type name to a document type, and from that to a
 * configured printer and paper type. A set is handled in two passes. The first pass decides which
 * artifacts print and on which printer, and the second sends the queued jobs in order. Artifacts
 * whose paper does not match the configured paper type are skipped, except one type that reuses an
 * earlier artifact's printer.
 */
package cpdt.artifact.rendering;

import cpdt.artifact.print.PrintConfigLookup;
import cpdt.artifact.print.PrintJobUtil;
import cpdt.domain.print.DocumentType;
import cpdt.util.xml.StylesheetSource;

import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.xml.transform.Source;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used to print artifacts. It uses the artifact type name and
 * the print configuration to determine where the artifact should be sent.
 *
 */
public class ArtifactPrinter implements ArtifactRenderer {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    private final PrintConfigLookup printConfig;
    private final StylesheetSource stylesheetSource;
    private final FopRenderer renderer;

    public ArtifactPrinter(StylesheetSource stylesheetSource, PrintConfigLookup printConfig) {
        this.printConfig = printConfig;
        this.stylesheetSource = stylesheetSource;
        renderer = new FopRenderer(stylesheetSource);
    }

    /**
     * A single source is printed once on the printer configured for its type's document type, with
     * no paper check.
     */
    public void render(Source xmlSource, String artifactTypeName) {
        DocumentType documentType = printConfig.getDocumentType(artifactTypeName);
        String printer = printConfig.getPrinter(documentType);
        doPrint(printer, xmlSource, artifactTypeName, 1);
    }

    @Override
    public void render(Source xmlArtifactSet) {
        render(ArtifactUtil.extractArtifacts(xmlArtifactSet));
    }

    @Override
    public void render(Set<Artifact> artifactSet) {
        List<ArtifactPrintJob> printJobList = new ArrayList<>();
        Artifact lastUsedArtifact = null;
        String lastUsedPrinter = null;
        
	    for (Artifact artifact : artifactSet) {
	        String printer = null;
	        String paper = null;
	        DocumentType documentType = printConfig.getDocumentType(artifact.getTypeName());
	        if (documentType != null) {
	            // Without a document type paper stays null, so the paper check below fails.
	            paper = printConfig.getPaperType(documentType).toString();
	        } 
	        
	        // An SHP_CI_PP artifact goes to the printer last chosen for a queued SHP_BL_IC_PP,
	        // without a paper check. Since lastUsedArtifact changes only in the else branch,
	        // artifacts skipped or handled here do not break the pairing. With no such earlier
	        // artifact, it falls through to the paper check.
	        if (artifact.getTypeName().equalsIgnoreCase("SHP_CI_PP") 
        		&& lastUsedArtifact != null 
        		&& lastUsedArtifact.getTypeName().equalsIgnoreCase("SHP_BL_IC_PP")) {
        		if (lastUsedPrinter != null) {
                    printer = lastUsedPrinter;
                    // Templates are looked up for every queued artifact during the first pass,
                    // before any job is sent to a printer.
                    stylesheetSource.findTemplates(artifact.getStylesheetId());
                    printJobList.add(new ArtifactPrintJob(printer, artifact));
        		}
	        } else {
	        	if (artifact.getPaper().name().equals(paper)) {
	    	        printer = printConfig.getPrinter(documentType);
	    	        lastUsedPrinter = printer;
	    	        lastUsedArtifact = artifact;
	    	        stylesheetSource.findTemplates(artifact.getStylesheetId());
	    	        printJobList.add(new ArtifactPrintJob(printer, artifact));
	    	    }
	        }
	    }
	    
	    // Jobs run one after another, and an exception from one stops those after it.
	    for (ArtifactPrintJob printJob : printJobList) {
	    	doPrint(printJob);
	    }
    }

    private void doPrint(ArtifactPrintJob printJob) {
	    Artifact artifact = printJob.getArtifact();
	    doPrint(printJob.getPrinter(), artifact.getSource(), artifact.getStylesheetId(), artifact.getCopies());
    }
	
	/**
	 * Each call creates a new printer job, so every artifact is a separate job on its printer,
	 * with its copy count set before FOP renders into it.
	 */
	private void doPrint(String printer, Source source, String stylesheetId, int copies) {
	    PrinterJob printerJob = PrintJobUtil.createPrinterJob(printer);
	    printerJob.setCopies(copies);
	    renderer.print(source, stylesheetId, printerJob);
	}

    /** An artifact together with the printer it is sent to. */
    private class ArtifactPrintJob {
        private final String printer;
        private final Artifact artifact;

        public ArtifactPrintJob(String printer, Artifact artifact) {
            this.printer = printer;
            this.artifact = artifact;
        }

        public String getPrinter() {
            return printer;
        }

        public Artifact getArtifact() {
            return artifact;
        }

        @Override
        public String toString() {
            return ReflectionToStringBuilder.toString(this);
        }
    }
}
