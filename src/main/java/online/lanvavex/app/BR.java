package online.lanvavex.app;

/**
 * A convenient class to expose generated Binding classes.
 *
 */
public class BR {
  /**
   * Id zero refers to all bindable properties at once.
   */
  public static final int _all = 0;

}
