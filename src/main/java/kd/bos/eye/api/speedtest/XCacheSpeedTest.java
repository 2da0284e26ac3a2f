package kd.bos.eye.api.speedtest;

/**
 * xcache测速: the Redis test (set, get or del) over an XCache pool.
 */
public class XCacheSpeedTest extends RedisSpeedTest {

    public XCacheSpeedTest(String url, String testMethod) {
        super(url, testMethod);
    }

    /**
     * Only this name differs from the Redis test it extends.
     */
    @Override
    public String getName() {
        return "XCache";
    }
}
