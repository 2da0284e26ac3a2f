package kd.bos.eye.api.mq;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.eye.api.mq.support.vo.MqConsumerVO;
import kd.bos.eye.api.mq.support.vo.MqEyeMeta;
import kd.bos.eye.api.mq.support.vo.MqListVO;
import kd.bos.eye.api.mq.support.vo.MqStatusVO;

/**
 * The MQ monitor of one MQ type, found through ExtensionFactory by that type. Each implementation
 * writes only the actions its type answers; the others fail.
 */
public interface MqMgr {

    /**
     * Like the other defaults, this throws unless the MQ type overrides it.
     */
    default JSONObject process(Map<String, String> params) {
        throw new UnsupportedOperationException("not support the operator");
    }

    /**
     * The only abstract method: every MQ type must supply its meta.
     */
    MqEyeMeta getMqMeta();

    default MqListVO queueList(Map<String, String> params) {
        throw new UnsupportedOperationException("not support queueList");
    }

    /**
     * MqPartitionHandler catches the UnsupportedOperationException thrown here and answers code
     * -1.
     */
    default MqStatusVO status(String topic) {
        throw new UnsupportedOperationException("not support status");
    }

    default MqConsumerVO consumers(String topic) {
        throw new UnsupportedOperationException("not support consumers");
    }
}
