/*
 * Turns a printer name into a PrinterJob bound to that printer's print service, using the Java
 * Print Service lookup. createPrinterJob first resolves the service, then checks that the service
 * reports it is accepting jobs, then attaches it to a fresh job. Each failed step logs an error
 * and throws PrintConfigException carrying the printer name. Callers therefore get either a ready
 * job or an exception, never null.
 */
package cpdt.artifact.print;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashAttributeSet;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;
import javax.print.attribute.standard.PrinterName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides utility methods for creating print jobs.
 *
 */
public class PrintJobUtil {
    
    private static final Logger logger = LoggerFactory.getLogger(PrintJobUtil.class);
    private static final String PRINTER = "Printer ";
    
    /**
     * Only static helpers are offered, so instances are not meant to be made.
     */
    private PrintJobUtil() {}
    
    public static PrinterJob createPrinterJob(String printerName) {
        PrintService printService = getPrintService(printerName);
        PrinterIsAcceptingJobs acceptingJobs = (PrinterIsAcceptingJobs) printService
            .getAttribute(PrinterIsAcceptingJobs.class);
        // A service that does not report the accepting-jobs attribute is treated the same as one
        // that refuses jobs.
        if (acceptingJobs == null || acceptingJobs.getValue() != PrinterIsAcceptingJobs.ACCEPTING_JOBS.getValue()) {
            logger.error(PRINTER + "{} is not accepting jobs.", printerName);
            throw new PrintConfigException("Printer not accepting jobs", printerName);
        }
        PrinterJob job = PrinterJob.getPrinterJob();
        try {
            // setPrintService throws PrinterException if the job cannot use this service, and it
            // is rethrown with the printer name attached.
            job.setPrintService(printService);
        } catch (PrinterException e) {
            logger.error(PRINTER + "{} cannot be selected for printer job.", printerName);
            throw new PrintConfigException("Could not select printer", printerName, e);            
        }
        return job;
    }
    
    private static PrintService getPrintService(String printerName) {
        // Select print services by printer name
        AttributeSet aset = new HashAttributeSet();
        aset.add(new PrinterName(printerName, null));

        // Lookup the printer by looking up a printer service
        PrintService[] printers = PrintServiceLookup.lookupPrintServices(null, aset);
        // When several services match the name, the first one the lookup returns is used.
        if (printers.length > 0) {
            return printers[0];
        }
        
        logger.error(PRINTER + "{} is not found", printerName);
        throw new PrintConfigException("Printer not available", printerName);        
    }
    
    @SuppressWarnings("unused")
    private static void logPrintServiceAttributes(PrintService printService) {    	
    	AttributeSet att = printService.getAttributes();

    	for (Attribute attribute : att.toArray() ) {
    		
    		String attributeName = attribute.getName();
    		String attributeValue = att.get(attribute.getClass()).toString();
    		
    		logger.info("**** {} {} {}", printService.getName(), attributeName, attributeValue);    		
    	}
    }
}
