package kd.bos.dts.check.address;

import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.StubEnv;

/**
 * Stand-in for the platform's DTS destination checker factory: the address of a destination type
 * and region is the host file's "dts"."addresses"[type][region], as host:port.
 */
public class DestinationCheckerFactory {

    public static DestinationChecker getChecker(String destinationtype, String region) {
        JSONObject addresses = StubEnv.section("dts").getJSONObject("addresses");
        JSONObject regions = addresses == null ? null : addresses.getJSONObject(destinationtype);
        if (regions == null) {
            throw new IllegalArgumentException("unknown destination type: " + destinationtype);
        }
        String address = regions.getString(region);
        if (address == null) {
            throw new IllegalArgumentException("no " + destinationtype + " address for region: " + region);
        }
        int colon = address.lastIndexOf(':');
        return new DestinationChecker(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
    }
}
