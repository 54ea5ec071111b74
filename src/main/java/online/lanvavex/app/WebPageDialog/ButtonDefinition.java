/*
 * Holds a dialog button's text resource, its dark or light look, and its click action.
 */
package online.lanvavex.app.WebPageDialog;

public class ButtonDefinition {
    public static final int ButtonDark = 0;
    public static final int ButtonLight = 1;

    public int TextResourceId;
    public int ButtonAppearance;
    public Runnable OnClick;
}
