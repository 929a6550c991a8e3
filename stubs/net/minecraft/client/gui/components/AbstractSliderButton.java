// Stand-in for Minecraft 26.1's AbstractSliderButton: a value from 0 to 1 set by where the mouse presses it.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    public double getValue() {
        return value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    public void onClick(double mouseX, double mouseY) {
        // Minecraft measures from x+4 over width-8; this stub uses the widget's full width.
        double newValue = Math.max(0.0, Math.min(1.0, (mouseX - getX()) / getWidth()));
        if (newValue != value) {
            value = newValue;
            applyValue();
        }
        updateMessage();
    }
}
