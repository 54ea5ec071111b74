/*
 * A single operation for getting the device's current position as Coordinates.
 */
package online.lanvavex.app.data;

import online.lanvavex.app.DataModels.Coordinates;

public interface LocationService {
    public Coordinates getLocation();
}
