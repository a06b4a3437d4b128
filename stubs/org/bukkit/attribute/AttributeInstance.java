// Stand-in for the Bukkit API: an attribute with a base value and no modifiers.
package org.bukkit.attribute;

public class AttributeInstance {
    private double base;

    public AttributeInstance(double base) {
        this.base = base;
    }

    public double getBaseValue() {
        return base;
    }

    public void setBaseValue(double value) {
        base = value;
    }

    public double getValue() {
        return base;
    }
}
