package cpdt.artifact.util;

import javax.xml.transform.Source;

/**
 * Helper for ContainerLabelTools to facilitate aggregating the Source objects corresponding with
 * ContainerLabel objects, breaking them down into their subcomponents.
 */
public interface ContainerLabelAggregator {
    /**
     * Add Source objects corresponding to one or more ContainerLabel objects, and parse them as necessary to
     * facilitate easy access when aggregating the remaining components.
     * 
     * @param source
     *            the newly added Source object to aggregate.
     */
    void addSource(Source source);

    /**
     * @return true if the "Printable" component is available for retrieval.
     */
    boolean hasPrintable();

    /**
     * @return true if the "Remainder" component is available for retrieval.
     */
    boolean hasRemainder();

    /**
     * @return the aggregated "Printable" component, or null if unavailable
     */
    Source getPrintable();

    /**
     * @return the aggregated "Remainder" component, or null if unavailable
     */
    Source getRemainder();
}
