package kd.bos.eye.api.speedtest;

import java.util.List;

/**
 * 测速项创建: makes the speed testers of one kind of server.
 */
public interface TesterCreator {

    /**
     * Has one method only, so a lambda or method reference can serve as a creator.
     */
    List<SpeedTest> getTesters();
}
