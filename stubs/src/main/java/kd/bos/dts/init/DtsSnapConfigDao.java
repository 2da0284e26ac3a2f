package kd.bos.dts.init;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.stub.StubAccounts;

/**
 * Stand-in for the platform's DTS snapshot configuration: the destinations of the current
 * account, its host-file entry's "destinations" ([{"destinationtype", "region"}]).
 */
public class DtsSnapConfigDao {

    public static final DtsSnapConfigDao instance = new DtsSnapConfigDao();

    public List<AddressStatus> getDestinationInfo() {
        List<AddressStatus> addresses = new ArrayList<>();
        JSONArray destinations = StubAccounts.current().getJSONArray("destinations");
        if (destinations != null) {
            for (Object item : destinations) {
                JSONObject destination = (JSONObject) item;
                addresses.add(new AddressStatus(destination.getString("destinationtype"), destination.getString("region")));
            }
        }
        return addresses;
    }
}
