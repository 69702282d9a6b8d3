package cpdt.domain.print;

/**
 * A kind of document that the print configuration maps to a printer and a paper type.
 */
public class DocumentType {
    private final String name;

    public DocumentType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DocumentType && name.equals(((DocumentType) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
