package kd.bos.dts.init;

import java.util.Objects;

/**
 * Stand-in for the platform's DTS destination address: a destination type and region; two with
 * the same type and region are equal.
 */
public class AddressStatus {

    private final String destinationtype;

    private final String region;

    public AddressStatus(String destinationtype, String region) {
        this.destinationtype = destinationtype;
        this.region = region;
    }

    public String getDestinationtype() {
        return destinationtype;
    }

    public String getRegion() {
        return region;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AddressStatus)) {
            return false;
        }
        AddressStatus other = (AddressStatus) o;
        return Objects.equals(destinationtype, other.destinationtype) && Objects.equals(region, other.region);
    }

    @Override
    public int hashCode() {
        return Objects.hash(destinationtype, region);
    }
}
