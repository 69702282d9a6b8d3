/*
 * Prints a set of PDFBox artifacts on printers chosen from print configuration. render first walks
 * the artifacts, deciding which print and where, and collects print jobs. Only afterwards does it
 * send each job through PDFBoxRenderer, using a PrinterJob with the chosen printer and copy count.
 * The renderer shares the template cache given to the constructor.
 */
package cpdt.artifact.rendering;

import cpdt.artifact.model.PDFBoxArtifact;
import cpdt.artifact.print.PrintConfigLookup;
import cpdt.artifact.print.PrintJobUtil;
import cpdt.domain.print.DocumentType;

import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;

public class PDFBoxArtifactPrinter implements PDFBoxArtifactRenderer
{
	private final PrintConfigLookup printConfig;
    private final PDFBoxRenderer renderer;
    private final PDFBoxTemplateCache pdfBoxTemplateCache;
    
    public PDFBoxArtifactPrinter(PDFBoxTemplateCache pdfBoxTemplateCache, PrintConfigLookup printConfig)
    {
    	this.pdfBoxTemplateCache = pdfBoxTemplateCache;
    	this.printConfig = printConfig;
    	renderer = new PDFBoxRenderer(pdfBoxTemplateCache);
    }
	
    @Override
	public void render(List<PDFBoxArtifact> artifactSet)
    {
        List<ArtifactPrintJob> printJobList = new ArrayList<ArtifactPrintJob>();
        PDFBoxArtifact lastUsedArtifact = null;
        String lastUsedPrinter = null;
        
        for (PDFBoxArtifact artifact : artifactSet)
        {
            String printer = null;    // local printer destination
            String paper = null;
            // A template without a document type leaves paper null, so the paper check below skips
            // the artifact.
            DocumentType docType = printConfig.getDocumentType(artifact.getTemplateName());
            
            if (docType != null)
            {
                paper = printConfig.getPaperType(docType).toString();
            }
            
            // The rule compares against the last artifact that passed the paper check, not simply
            // the previous one in the list. If no printer has been chosen yet, the artifact is
            // skipped.
            if (artifact.getTemplateName().equalsIgnoreCase("SHP_CI_PP") && lastUsedArtifact != null && lastUsedArtifact.getTemplateName().equalsIgnoreCase("SHP_BL_IC_PP"))
            {    // a SHP_CI_PP directly after a SHP_BL_IC_PP goes to the printer used last
                if (lastUsedPrinter != null)
                {
                    printer = lastUsedPrinter;
                    pdfBoxTemplateCache.findTemplates(artifact.getTemplateName());
                    
                    printJobList.add(new ArtifactPrintJob(printer, artifact));
                }
                // These artifacts never reach the paper check and never become the last used
                // artifact.
                continue;
            }
            
            // The artifact's paper enum name must equal the configured paper type text, or the
            // artifact is not printed.
            if (artifact.getPaper().name().equals(paper))
            {
                printer = printConfig.getPrinter(docType);
                
                lastUsedPrinter = printer;
                lastUsedArtifact = artifact;
                
				pdfBoxTemplateCache.findTemplates(artifact.getTemplateName());
                
				printJobList.add(new ArtifactPrintJob(printer, artifact));
            }
        }
        
        // Printing starts only after every artifact has been checked, and jobs run in list order.
        for (ArtifactPrintJob printJob : printJobList)
        {
            doPrint(printJob);
        }
    }
    
    private void doPrint(ArtifactPrintJob printJob)
    {
        PDFBoxArtifact artifact = printJob.getArtifact();
        doPrint(printJob.getPrinter(), artifact.getDynamicValues(), artifact.getTemplateName(), artifact.getCopies());
    }
    
    private void doPrint(String printer, Map<String, String> dynamicValues, String templateName, int copies)
    {
        // Each job gets its own PrinterJob, and the copy count is handed to it rather than
        // rendering repeatedly.
        PrinterJob printerJob = PrintJobUtil.createPrinterJob(printer);
        printerJob.setCopies(copies);
        renderer.print(dynamicValues, templateName, printerJob);
    }
    
    /**
     * Pairs a chosen printer name with its artifact between selection and printing.
     */
    private class ArtifactPrintJob
    {
        private final String printer;
        private final PDFBoxArtifact artifact;
        
        public ArtifactPrintJob(String printerName, PDFBoxArtifact artifact)
        {
            this.printer = printerName;
            this.artifact = artifact;
        }
        
        public String getPrinter()
        {
            return printer;
        }
        
        public PDFBoxArtifact getArtifact()
        {
            return artifact;
        }
        
        @Override
        public String toString()
        {
            return ReflectionToStringBuilder.toString(this);
        }
    }
}
