package kd.bos.eye;

import kd.bos.eye.api.cage.SwitchHandler;
import kd.bos.eye.api.cage.TenantMonitorHandler;
import kd.bos.eye.api.clustercheck.ClusterCheckHandler;
import kd.bos.eye.api.clustercheck.ClusterInfoHandler;
import kd.bos.eye.api.dts.handle.DtsConfigHandel;
import kd.bos.eye.api.dts.handle.DtsExcInfoHanle;
import kd.bos.eye.api.dts.handle.DtsMqHandel;
import kd.bos.eye.api.dts.handle.DtsNodeHandel;
import kd.bos.eye.api.dts.handle.SyncDetailHandel;
import kd.bos.eye.api.mq.MqFailoverHandler;
import kd.bos.eye.api.mq.MqMgrHandler;
import kd.bos.eye.api.mq.MqPartitionHandler;
import kd.bos.eye.api.mq.manage.MqConsumerApiHandler;
import kd.bos.eye.api.mq.pigeon.PigeonClusterHandler;
import kd.bos.eye.api.mq.pigeon.PigeonEnvHandler;
import kd.bos.eye.api.mq.pigeon.PigeonQueueHandler;
import kd.bos.eye.api.speedtest.SpeedTestApiHandler;
import kd.bos.eye.httpserver.EyeInstaller;

/**
 * 拓展的handler注册类
 *
 */
public class EyeExtendedHandlerRegister {

    /**
     *  run jvm add param -Dmonitor.api.close=true  close api
     */
    private static final boolean enableCloseApi = Boolean.getBoolean("monitor.api.close");

    public static void register(){

        // The flag is read by Boolean.getBoolean once, when the class is initialised, so the
        // property must be set at JVM start; setting it later has no effect.
        if (enableCloseApi) {
            return;
        }
        // Each path is registered twice, with and without the trailing slash, so either form of
        // the request URL maps to the same handler.
        EyeInstaller.registyHandler("/goldeye/mqconsumermanage/", MqConsumerApiHandler::new);
        EyeInstaller.registyHandler("/goldeye/mqconsumermanage", MqConsumerApiHandler::new);
        EyeInstaller.registyHandler("/eye/mqList", MqMgrHandler::new);
        EyeInstaller.registyHandler("/goldeye/mq/failover/*", MqFailoverHandler::new);
        EyeInstaller.registyHandler("/goldeye/mq/pigeon/env/*", PigeonEnvHandler::new);
        EyeInstaller.registyHandler("/goldeye/mq/pigeon/env", PigeonEnvHandler::new);
        EyeInstaller.registyHandler("/goldeye/mq/pigeon/queue/*", PigeonQueueHandler::new);
        EyeInstaller.registyHandler("/goldeye/mq/pigeon/queue", PigeonQueueHandler::new);
        EyeInstaller.registyHandler("/goldeye/mq/pigeon/cluster/*", PigeonClusterHandler::new);
        EyeInstaller.registyHandler("/goldeye/mq/pigeon/cluster", PigeonClusterHandler::new);

        EyeInstaller.registyHandler("/eye/speedtest", SpeedTestApiHandler::new);
        EyeInstaller.registyHandler("/eye/speedtest/", SpeedTestApiHandler::new);

        // Cluster health and application-name queries have a single spelling each, with no slash
        // variant.
        EyeInstaller.registyHandler("/healthcheck/v2", ClusterCheckHandler::new);
        EyeInstaller.registyHandler("/queryAppNames", ClusterInfoHandler::new);

        EyeInstaller.registyHandler("/goldeye/mqparitionmanage/", MqPartitionHandler::new);
        EyeInstaller.registyHandler("/goldeye/mqparitionmanage", MqPartitionHandler::new);

        //dts tool
        EyeInstaller.registyHandler("/goldeye/dtsConfig/", DtsConfigHandel::new);
        EyeInstaller.registyHandler("/goldeye/dtsConfig", DtsConfigHandel::new);
        EyeInstaller.registyHandler("/eye/dtsNode/", DtsNodeHandel::new);
        EyeInstaller.registyHandler("/eye/dtsNode", DtsNodeHandel::new);
        EyeInstaller.registyHandler("/eye/dtsMq/", DtsMqHandel::new);
        EyeInstaller.registyHandler("/eye/dtsMq", DtsMqHandel::new);
        EyeInstaller.registyHandler("/eye/syncDetail/", SyncDetailHandel::new);
        EyeInstaller.registyHandler("/eye/syncDetail", SyncDetailHandel::new);
        EyeInstaller.registyHandler("/eye/excInfo/", DtsExcInfoHanle::new);
        EyeInstaller.registyHandler("/eye/excInfo", DtsExcInfoHanle::new);
        EyeInstaller.registyHandler("/eye/cage/metrics/", TenantMonitorHandler::new);
        EyeInstaller.registyHandler("/eye/cage/metrics", TenantMonitorHandler::new);
        // getInstance is passed instead of a constructor, so both paths get the same singleton;
        // its constructor's listener setup and first sync therefore run once, not per
        // registration.
        EyeInstaller.registyHandler("/eye/cage/switch/", SwitchHandler::getInstance);
        EyeInstaller.registyHandler("/eye/cage/switch", SwitchHandler::getInstance);
    }
}
