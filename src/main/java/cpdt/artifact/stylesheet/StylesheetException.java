package cpdt.artifact.stylesheet;

/**
 * Thrown when a template cannot be loaded.
 */
public class StylesheetException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public StylesheetException(Throwable cause) {
        super(cause);
    }
}
