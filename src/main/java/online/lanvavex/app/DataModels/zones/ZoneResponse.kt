/*
 * Holds three lists of zone records and turns each into Zone objects of a given category, with one
 * shared point conversion.
 */
package online.lanvavex.app.DataModels.zones

import online.lanvavex.app.DataModels.Coordinates
import online.lanvavex.app.DataModels.Zone

data class ZoneResponse(
	val rentEndZones: List<RentEndZone> = emptyList(),
	val rentEndForbiddenZones: List<DriveZone> = emptyList(),
	val driveZones: List<DriveZone> = emptyList()
) {
	/**
	 * Each point list passes element 1 first and element 0 second to Coordinates, so [30.5, 50.4]
	 * becomes Coordinates(50.4, 30.5); a list shorter than two throws.
	 */
	private fun List<List<Double>>.toCoordinates() = map {
		Coordinates(it[1], it[0])
	}
	
	fun parseRentEndZones(): List<Zone> = rentEndZones.map {
		Zone(
			Zone.ZoneType.RentEnd,
			it.points.toCoordinates(),
			it.zoneMarkerUrl,
			hasBonus = it.hasBonus,
			bonusValue = it.bonusValue,
			priority = it.priority,
			speedMode = it.speedMode
		)
	}
	
	/**
	 * Bonus, bonus value and priority are fixed at false, 0f and 1 here rather than read from the
	 * record.
	 */
	fun parseDriveZones(): List<Zone> = driveZones.map {
		Zone(
			Zone.ZoneType.Drive,
			it.points.toCoordinates(),
			it.zoneMarkerUrl,
			hasBonus = false,
			bonusValue = 0f,
			priority = 1,
			speedMode = it.speedMode
		)
	}
	
	
	fun parseRentEndForbiddenZones(): List<Zone> = rentEndForbiddenZones.map {
		Zone(
			Zone.ZoneType.Drive,
			it.points.toCoordinates(),
			it.zoneMarkerUrl,
			hasBonus = false,
			bonusValue = 0f,
			priority = 1,
			speedMode = it.speedMode
		)
	}
	
}
