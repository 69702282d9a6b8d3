package cpdt.domain;

/**
 * A failure identified by a business error code.
 */
public class BusinessException extends RuntimeException {

    private static final long serialVersionUID = 1L;
    private final String code;

    public BusinessException(String code, Throwable cause) {
        super(code, cause);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
