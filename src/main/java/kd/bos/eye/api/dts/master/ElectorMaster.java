package kd.bos.eye.api.dts.master;

import java.util.concurrent.TimeUnit;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.framework.recipes.leader.LeaderLatch;
import org.apache.curator.framework.recipes.leader.Participant;
import org.apache.curator.retry.ExponentialBackoffRetry;
import org.apache.zookeeper.KeeperException;

/**
 * Reads the DTS masters from ZooKeeper (system property configUrl): the master of an app id is
 * the leader of the Curator leader latch at MASTER_PATH + appid, whose participant id is the
 * instance id of the node.
 */
public class ElectorMaster {

    /** Parent path of the per app id leader latches. */
    public static final String MASTER_PATH = "/dts/master/";

    private static final int CONNECT_WAIT_SECONDS = 10;

    private static CuratorFramework client;

    /**
     * The instance id holding the DTS master for the app id, or null when none is elected.
     */
    public static String getMasterByAppId(String appid) {
        try {
            // The latch is never started, so this node only reads the participants and does not
            // join the election.
            Participant leader = new LeaderLatch(getClient(), MASTER_PATH + appid).getLeader();
            // A path with no participants gives a leader that is not a leader, so the answer is
            // null.
            return leader.isLeader() ? leader.getId() : null;
        } catch (KeeperException.NoNodeException e) {
            return null;
        } catch (Exception e) {
            // Other ZooKeeper failures are thrown rather than read as no master.
            throw new IllegalStateException("read dts master of " + appid + " failed: " + e.getMessage(), e);
        }
    }

    /**
     * One client for the process, made on first use and kept open.
     */
    private static synchronized CuratorFramework getClient() throws InterruptedException {
        if (client == null) {
            String connectString = System.getProperty("configUrl");
            if (connectString == null || connectString.isEmpty()) {
                throw new IllegalStateException("configUrl is not set");
            }
            // Retries start at 1000 ms and back off, at most 3 times.
            CuratorFramework newClient = CuratorFrameworkFactory.newClient(connectString,
                new ExponentialBackoffRetry(1000, 3));
            newClient.start();
            // Synchronized, so every caller waits up to 10 s while the first connect is tried.
            if (!newClient.blockUntilConnected(CONNECT_WAIT_SECONDS, TimeUnit.SECONDS)) {
                // Closed and not kept, so the next call tries to connect again.
                newClient.close();
                throw new IllegalStateException("cannot connect to zookeeper " + connectString);
            }
            client = newClient;
        }
        return client;
    }
}
