/*
 * Checks the aggregator from ContainerLabelTools.getAggregator. A single added Source comes back
 * as the remainder, with nothing printable. Two XML sources are merged so that their label
 * elements end up in order under one labels root.
 */
package cpdt.artifact.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.Test;

public class ContainerLabelToolsTest {

    @Test
    public void anAddedSourceComesBackAsTheRemainder() {
        ContainerLabelAggregator aggregator = ContainerLabelTools.getAggregator();
        Source source = new DOMSource();
        aggregator.addSource(source);
        // assertSame requires the very object that was added, not a copy.
        assertSame(source, aggregator.getRemainder());
        assertFalse(aggregator.hasPrintable());
    }

    @Test
    public void aSecondSourceJoinsTheFirst() throws Exception {
        ContainerLabelAggregator aggregator = ContainerLabelTools.getAggregator();
        aggregator.addSource(new StreamSource(new StringReader("<labels><label>A</label></labels>")));
        aggregator.addSource(new StreamSource(new StringReader("<labels><label>B</label></labels>")));
        StringWriter xml = new StringWriter();
        // An identity Transformer serializes the merged remainder to text.
        TransformerFactory.newInstance().newTransformer().transform(aggregator.getRemainder(), new StreamResult(xml));
        // The regex strips the XML declaration, so the comparison sees only the elements.
        assertEquals("<labels><label>A</label><label>B</label></labels>", xml.toString().replaceAll("<\\?.*?\\?>", ""));
    }
}
