/*
 * Three car state flags, all false by default.
 */
package online.lanvavex.app.DataModels;

public class CarBluetoothState {

  public boolean mIsDoorsClosed;
  public boolean mIsEngineOn;
  public boolean mIsImmobilizerOn;


}
