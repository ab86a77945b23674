/*
 * Immutable value that pairs an object id with a display name and a coordinate. equals and
 * hashCode compare the id and the exact bits of latitude and longitude but ignore the name. Two
 * instances with the same id and position but different names are therefore equal and hash alike,
 * which keeps them consistent as hash keys.
 */
package pl.bramevex.smartzoo.service;

public class LocationData {
    /** object ID, from poi or event */
    final Integer objectId;
    /**
     * Not used by equals, hashCode or toString.
     */
    final String name;
    final double lat, lon;

    public LocationData(Integer objectId, String name, double lat, double lon) {
        super();
        this.objectId = objectId;
        this.name = name;
        this.lat = lat;
        this.lon = lon;
    }
    @Override
    public String toString() {
        return "LocationData [objectId=" + objectId + ", lat=" + lat + ", lon=" + lon + "]";
    }
    public Integer getId() {
        return objectId;
    }
    public double getLatitude() {
        return lat;
    }
    public double getLongitude() {
        return lon;
    }
    public String getName() {
        return name;
    }
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        long temp;
        // Each double is turned into its bit pattern and its high and low 32 bits are folded with
        // XOR. Because bits are compared, 0.0 and -0.0 differ and NaN matches NaN, which agrees
        // with equals.
        temp = Double.doubleToLongBits(lat);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(lon);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result
                + ((objectId == null) ? 0 : objectId.hashCode());
        return result;
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing getClass means that an instance of a subclass never equals a plain
        // LocationData.
        if (getClass() != obj.getClass())
            return false;
        LocationData other = (LocationData) obj;
        if (Double.doubleToLongBits(lat) != Double.doubleToLongBits(other.lat))
            return false;
        if (Double.doubleToLongBits(lon) != Double.doubleToLongBits(other.lon))
            return false;
        // A null id is allowed, and two null ids compare equal.
        if (objectId == null) {
            if (other.objectId != null)
                return false;
        } else if (!objectId.equals(other.objectId))
            return false;
        return true;
    }
}
