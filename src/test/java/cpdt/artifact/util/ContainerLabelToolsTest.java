package cpdt.artifact.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;

import org.junit.Test;

public class ContainerLabelToolsTest {

    @Test
    public void anAddedSourceComesBackAsTheRemainder() {
        ContainerLabelAggregator aggregator = ContainerLabelTools.getAggregator();
        Source source = new DOMSource();
        aggregator.addSource(source);
        assertSame(source, aggregator.getRemainder());
        assertFalse(aggregator.hasPrintable());
    }
}
