/*
 * Unchecked render error for printer setup failures that also keeps the printer name. The two- and
 * three-argument constructors combine the name and the problem into one message through a shared
 * pattern. The single-argument constructor leaves the name null.
 */
package cpdt.artifact.print;

import cpdt.artifact.rendering.ArtifactRenderException;

import java.awt.print.PrinterException;
import java.text.MessageFormat;

/**
 * Exception is thrown if a printer is not available or a print job cannot be created.
 *
 */
public class PrintConfigException extends ArtifactRenderException {

    private static final MessageFormat MSG_FORMAT = new MessageFormat("Printer name: {0}, Problem: {1}");
    private final String printerName;

    public PrintConfigException(String message) {
        super(message);
        printerName = null;
    }
    
    public PrintConfigException(String message, String printerName) {
        // With the name "P1" and the message "Printer not available", the text becomes "Printer
        // name: P1, Problem: Printer not available".
        super(MSG_FORMAT.format(new Object[] { printerName, message }));
        this.printerName = printerName;
    }

    public PrintConfigException(String message, String printerName, PrinterException cause) {
        super(MSG_FORMAT.format(new Object[] { printerName, message }), cause);
        this.printerName = printerName;
    }
    
    public String getPrinterName() {
        return printerName;
    }
    
}
