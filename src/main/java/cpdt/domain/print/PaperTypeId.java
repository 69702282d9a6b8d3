package cpdt.domain.print;

/**
 * The paper a printer holds. Its constants are named as those of PaperSize.
 */
public enum PaperTypeId {
    PP,
    LABEL
}
