package cpdt.artifact.util;

/**
 * High-level tooling aimed at assisting with and automating common ContainerLabel-related tasks.
 */
public class ContainerLabelTools {

    /**
     * Each call returns a fresh, empty aggregator, so no state is shared.
     */
    public static ContainerLabelAggregator getAggregator() {
        return new ContainerLabelAggregatorImpl();
    }
}
