/*
 * Unchecked exception that wraps rendering failures as a cause or a message. The protected
 * constructor lets subclasses keep a PrinterException cause.
 */
package cpdt.artifact.rendering;

import java.awt.print.PrinterException;

/**
 * Defines a common runtime Exception for rendering errors.
 *
 */
public class ArtifactRenderException extends RuntimeException {

    private static final long serialVersionUID = -1L;
    
    public ArtifactRenderException(Throwable t) {
        super(t);
    }
    
    public ArtifactRenderException(String msg) {
        super(msg);
    }

    protected ArtifactRenderException(String msg, PrinterException cause) {
        super(msg, cause);
    }
}
