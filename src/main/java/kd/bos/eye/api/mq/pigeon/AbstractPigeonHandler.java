/*
 * Base class for the pigeon monitoring handlers, giving them per-queue message counts by status.
 * countStatus asks ServiceLoader for every DispatchExecutionEnvironmentService. For each one it
 * looks up the store database config of that service's biz type and runs a status-count query for
 * the given queue name. The resulting rows are merged into one count object per queue name, keyed
 * in the returned map.
 */
package kd.bos.eye.api.mq.pigeon;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import kd.bos.eye.api.mq.pigeon.vo.PigeonQueueCountVO;
import kd.bos.eye.httpserver.AbstractHttpHandler;
import kd.bos.mq.pigeon.PigeonmqFactory;
import kd.bos.pigeon.core.store.db.IStoreDbConfig;
import kd.bos.pigeon.core.store.db.StoreDbConfigFactory;
import kd.bos.pigeon.core.store.db.helper.QueueMessageEntityHelper;
import kd.bos.pigeon.core.store.db.statistics.QueueMessageStatistics;
import kd.bos.pigeon.core.support.MessageStatus;
import kd.bos.pigeon.dispatch.support.DispatchExecutionEnvironmentService;

public abstract class AbstractPigeonHandler extends AbstractHttpHandler {

    /**
     * 根据队列名,将各队列状态相关数量存入countVO
     *
     * @param queueName 队列名
     * @return Map类型:queueName -> PigeonQueueCountVO(value)
     */
    protected Map<String, PigeonQueueCountVO> countStatus(String queueName) {
        // The map is keyed only by queue name across all biz types. If one queue name appears
        // under two biz types, both share a single object; the later biz type overwrites bizType
        // and any status count it also returns.
        Map<String, PigeonQueueCountVO> queue2countVOMap = new HashMap<>(256);
        // A new loader is created on each call, so provider instances are created afresh during
        // iteration rather than reused between requests.
        ServiceLoader<DispatchExecutionEnvironmentService>
                environmentServices = ServiceLoader.load(DispatchExecutionEnvironmentService.class);
        for (DispatchExecutionEnvironmentService tempEnvironmentService : environmentServices) {
            String tempBizType = tempEnvironmentService.bizType();
            IStoreDbConfig storeDbConfig = StoreDbConfigFactory.getDbConfigByBizType(tempBizType);
            // queueName is passed to the count query unchanged, and the current vhost from
            // PigeonmqFactory scopes the query.
            List<QueueMessageStatistics> statisticsList = QueueMessageEntityHelper.countStatus(PigeonmqFactory.getVhost(), storeDbConfig, queueName);
            for (QueueMessageStatistics tempStatistics : statisticsList) {
                String tempQueueName = tempStatistics.getQueueName();
                int tempCount = tempStatistics.getCountSize();
                String status = tempStatistics.getStatus();
                // Each statistics row describes one queue and status pair. The count object is
                // created on the first row for a queue and then filled in by later rows; for
                // example, rows (q1, READY, 5) and (q1, FAILED, 2) give one object with ready 5
                // and failed 2.
                PigeonQueueCountVO pigeonQueueCountVO = queue2countVOMap.computeIfAbsent(tempQueueName, key->new PigeonQueueCountVO(tempQueueName));
                pigeonQueueCountVO.setBizType(tempBizType);
                // Statuses are matched against each MessageStatus description text; a status that
                // matches none of the seven listed leaves the counts untouched.
                if (status.equals(MessageStatus.READY.getDesc())) {
                    pigeonQueueCountVO.setReady(tempCount);
                } else if (status.equals(MessageStatus.RECEIVED.getDesc())) {
                    pigeonQueueCountVO.setReceived(tempCount);
                } else if (status.equals(MessageStatus.RUNNING.getDesc())) {
                    pigeonQueueCountVO.setRunning(tempCount);
                } else if (status.equals(MessageStatus.SUCCESS.getDesc())) {
                    pigeonQueueCountVO.setSuccess(tempCount);
                } else if (status.equals(MessageStatus.RETRY.getDesc())) {
                    pigeonQueueCountVO.setRetry(tempCount);
                } else if (status.equals(MessageStatus.DISCARD.getDesc())) {
                    pigeonQueueCountVO.setDiscard(tempCount);
                } else if (status.equals(MessageStatus.FAILED.getDesc())) {
                    pigeonQueueCountVO.setFailed(tempCount);
                }
            }
        }
        return queue2countVOMap;
    }
}
