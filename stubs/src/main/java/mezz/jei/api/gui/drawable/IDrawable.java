// Stand-in for JEI: something drawn in a recipe view (drawing is a no-op here).
package mezz.jei.api.gui.drawable;

public interface IDrawable {
    int getWidth();

    int getHeight();
}
