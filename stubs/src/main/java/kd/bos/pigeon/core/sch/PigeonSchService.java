package kd.bos.pigeon.core.sch;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.stub.StubEnv;

/**
 * Stand-in for the platform's per-business-type scheduler service. The services are the host
 * file's "pigeon"."schedules" list: {bizType, items: [{accountId, taskName, interval,
 * scheduledTime}]}.
 */
public class PigeonSchService {

    private final String bizType;

    private final PigeonSch pigeonSch;

    private PigeonSchService(String bizType, PigeonSch pigeonSch) {
        this.bizType = bizType;
        this.pigeonSch = pigeonSch;
    }

    public static Collection<PigeonSchService> getAllPigeonSchService() {
        List<PigeonSchService> services = new ArrayList<>();
        JSONArray schedules = StubEnv.section("pigeon").getJSONArray("schedules");
        if (schedules == null) {
            return services;
        }
        for (Object schedule : schedules) {
            JSONObject json = (JSONObject) schedule;
            JSONArray items = json.getJSONArray("items") == null ? new JSONArray() : json.getJSONArray("items");
            PigeonSch.Item[] queue = new PigeonSch.Item[items.size()];
            for (int i = 0; i < queue.length; i++) {
                JSONObject item = items.getJSONObject(i);
                RequestContext context = new RequestContext();
                context.setAccountId(item.getString("accountId"));
                PigeonSch.Task task = new PigeonSch.Task(item.getString("taskName"), item.getLongValue("interval"));
                queue[i] = new PigeonSch.Item(context, task, item.getLongValue("scheduledTime"));
            }
            services.add(new PigeonSchService(json.getString("bizType"), new PigeonSch(queue)));
        }
        return services;
    }

    public String getBizType() {
        return bizType;
    }

    public PigeonSch getPigeonSch() {
        return pigeonSch;
    }
}
