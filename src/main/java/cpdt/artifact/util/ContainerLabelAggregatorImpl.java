package cpdt.artifact.util;

import javax.xml.transform.Source;

public class ContainerLabelAggregatorImpl implements ContainerLabelAggregator {

    private Source printable;
    private Source remainder;

    @Override
    public void addSource(Source source) {
        // Each call overwrites both fields, so only the most recently added source is kept;
        // earlier sources are not merged.
        printable = parsePrintableSource(source);
        remainder = parseRemainderSource(source);
    }

    // The whole source is kept as the remainder.
    private static Source parseRemainderSource(Source source) {
        return source;
    }

    // No printable component is extracted.
    private static Source parsePrintableSource(Source source) {
        return null;
    }

    @Override
    public boolean hasPrintable() {
        // Always false here, since parsing never yields a printable part.
        return printable != null;
    }

    @Override
    public boolean hasRemainder() {
        return remainder != null;
    }

    @Override
    public Source getPrintable() {
        return printable;
    }

    @Override
    public Source getRemainder() {
        return remainder;
    }

}
