package com.selririx.android.sliqlive.liveStream;

/**
 * Defaults: color "ff000000", priority -1, not selected. Only the three-argument constructor sets
 * key, which has no getter or setter.
 */
public final class StreamStyle {
    private String color = "ff000000";
    private String key;
    private String label;
    private String name;
    private int priority = -1;
    private boolean selected = false;

    public StreamStyle(String styleName, String labelDesc, String styleKey) {
        this.name = styleName;
        this.label = labelDesc;
        this.key = styleKey;
    }

    /**
     * Leaves name, label and key null.
     */
    public StreamStyle() {
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final int getPriority() {
        return this.priority;
    }

    public final void setPriority(int priority) {
        this.priority = priority;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    /**
     * Only sets selected to true; nothing in this class clears it.
     */
    public final void markSelected() {
        this.selected = true;
    }

    public final String getColor() {
        return this.color;
    }

    public final void setColor(String color) {
        this.color = color;
    }
}
