/*
 * Serializable settings for the totals line of a list column. They cover the rule's length and
 * stroke width, a vertical offset called yBump, and the font size and weight of the total. The
 * wrap-mode test builds one with 80, 1.5, 6, 12 and true, and expects exactly one stroked line.
 */
package cpdt.artifact.rendering;

import java.io.Serializable;

/**
 * How a list column's totals line is drawn below the list's last row.
 */
public class DynamicListTotalProperties implements Serializable {

    /**
     * A fixed id keeps serialized copies readable after compatible changes to this class.
     */
    private static final long serialVersionUID = 1L;

    private final float lineLength;
    private final float lineWidth;
    private final float yBump;
    private final float fontSize;
    private final boolean bold;

    public DynamicListTotalProperties(float lineLength, float lineWidth, float yBump, float fontSize, boolean bold) {
        this.lineLength = lineLength;
        this.lineWidth = lineWidth;
        this.yBump = yBump;
        this.fontSize = fontSize;
        this.bold = bold;
    }

    public float getLineLength() {
        return lineLength;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public float getyBump() {
        return yBump;
    }

    public float getFontSize() {
        return fontSize;
    }

    public boolean isBold() {
        return bold;
    }
}
