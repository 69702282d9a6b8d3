package cpdt.artifact.rendering;

import java.io.Serializable;

/**
 * A list column whose values wrap onto further rows when wider than the column.
 */
public class DynamicWrappingColumn implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final float fontSize;
    private final float width;

    public DynamicWrappingColumn(String name, float fontSize, float width) {
        this.name = name;
        this.fontSize = fontSize;
        this.width = width;
    }

    public String getName() {
        return name;
    }

    public float getFontSize() {
        return fontSize;
    }

    public float getWidth() {
        return width;
    }
}
