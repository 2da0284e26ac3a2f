/*
 * Serves a monitoring view of a Kafka cluster through the MqMgr contract: it describes its own
 * metadata, lists topics under the configured vhost prefix, reports per-partition end offsets for
 * a topic, and reports per-partition lag for a group reading a topic. All cluster calls go through
 * one AdminClient taken from KafkaMQTopicUtil and cached in this instance, so getMQAdmin must run
 * before ADMIN_CLIENT is used directly. End offsets are read with a short-lived consumer in a
 * dedicated system group, created per request and closed in a finally block. Group ids and
 * partition counts found along the way are cached per topic in two instance maps that are never
 * cleared, and consumers relies on the partition count that status or getPartitionsByTopic stored.
 */
package kd.bos.eye.api.mq.kafka.handler;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.eye.api.mq.MqMgr;
import kd.bos.eye.api.mq.kafka.vo.KafkaConsumerDataVO;
import kd.bos.eye.api.mq.kafka.vo.KafkaListDataVO;
import kd.bos.eye.api.mq.kafka.vo.KafkaStatusDataVO;
import kd.bos.eye.api.mq.rabbit.ConfigPicker;
import kd.bos.eye.api.mq.support.vo.MqConsumerDataVO;
import kd.bos.eye.api.mq.support.vo.MqConsumerVO;
import kd.bos.eye.api.mq.support.vo.MqEyeMeta;
import kd.bos.eye.api.mq.support.vo.MqFieldVO;
import kd.bos.eye.api.mq.support.vo.MqListDataVO;
import kd.bos.eye.api.mq.support.vo.MqListVO;
import kd.bos.eye.api.mq.support.vo.MqStatusDataVO;
import kd.bos.eye.api.mq.support.vo.MqStatusVO;
import kd.bos.eye.enterprise.LangRes;
import kd.bos.kafka.KafkaInfo;
import kd.bos.kafka.KafkamqFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.kafka.KafkaConfig;
import kd.bos.mq.kafka.KafkaMQTopicUtil;
import kd.bos.util.StringUtils;

import org.apache.kafka.clients.admin.AdminClient;
import org.apache.kafka.clients.admin.ConsumerGroupDescription;
import org.apache.kafka.clients.admin.ConsumerGroupListing;
import org.apache.kafka.clients.admin.DescribeConsumerGroupsResult;
import org.apache.kafka.clients.admin.DescribeTopicsResult;
import org.apache.kafka.clients.admin.ListTopicsResult;
import org.apache.kafka.clients.admin.MemberDescription;
import org.apache.kafka.clients.admin.TopicDescription;
import org.apache.kafka.clients.admin.TopicListing;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.common.KafkaFuture;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.TopicPartitionInfo;

/**
 * 【消息队列】Kafka实现类
 *  
 */
public class KafkaMgrHandler implements MqMgr {

    private final static Log LOGGER = LogFactory.getLog(KafkaMgrHandler.class);

    /**
     * Group id given to the helper consumer that reads end offsets, keeping it apart from
     * application groups; that consumer is only assigned partitions and asked for end offsets, and
     * nothing here commits offsets with it.
     */
    private final static String SYSTEM_GROUPID = "kafka-eye-system-group";

    /**
     * Cached admin client; it stays null until getMQAdmin reads a non-null value, after which that
     * client is reused for every call on this instance.
     */
    private AdminClient ADMIN_CLIENT = null;

    /**
     * Topic to consumer group id, filled only when getGroupIdByTopic finds a group; an entry is
     * never refreshed, so a later change of the group reading a topic is not seen by this
     * instance.
     */
    private Map<String, String> TOPIC_GROUPID_MAP = new HashMap<>();

    /**
     * Topic to partition count, filled with putIfAbsent by status and getPartitionsByTopic; the
     * first count stored wins and is never updated.
     */
    private Map<String, Integer> TOPIC_PARTITIONS_MAP = new HashMap<>();

    /**
     * Describes this backend to the caller: type kafka, one list column named topic, two per-topic
     * operations status and consumers, and apiPage false, which matches queueList returning every
     * matching topic in a single list.
     */
    @Override
    public MqEyeMeta getMqMeta() {
        MqEyeMeta mqEyeMeta = new MqEyeMeta();
        mqEyeMeta.setMqType("kafka");
        mqEyeMeta.setApiNewVersion(true);
        mqEyeMeta.setApiPage(false);
        mqEyeMeta.setQueueFields(Collections.singletonList(new MqFieldVO("topic", LangRes.get("KafkaMgrHandler_3", "Topic"))));
        mqEyeMeta.setOperations(Arrays.asList(new MqFieldVO("status", LangRes.get("KafkaMgrHandler_1", "Status")),
                new MqFieldVO("consumers", LangRes.get("KafkaMgrHandler_2", "Consumer"))));
        return mqEyeMeta;
    }

    /**
     * Returns the cached client or reads the static ADMIN_CLIENT field of KafkaMQTopicUtil by
     * reflection, which is why get is called with null. If that field is still null, the cache
     * stays null and the next call tries again; callers check for null and return an empty result.
     * Reflection failures such as a missing field are logged and rethrown as KDException.
     */
    private AdminClient getMQAdmin() {
        try {
            if (ADMIN_CLIENT != null) {
                return ADMIN_CLIENT;
            }

            //from reflect
            Field adminClientField = KafkaMQTopicUtil.class.getDeclaredField("ADMIN_CLIENT");
            // setAccessible lets the read succeed even when the field is not public.
            adminClientField.setAccessible(true);
            ADMIN_CLIENT = (AdminClient) adminClientField.get(null);

        } catch (Exception e) {
            LOGGER.error("error when KafkaMgrHandler getMQAdmin:", e);
            throw new KDException(BosErrorCode.kafkaException, "error when KafkaMgrHandler getMQAdmin", e);
        }
        return ADMIN_CLIENT;
    }

    /**
     * Builds the topic list from a full listTopics call, keeping only topics whose name starts
     * with the vhost from ConfigPicker and, when a name is given, also contains it anywhere, so
     * abc matches xabcx. params must carry page_size: a missing or non-numeric value fails
     * parseInt and zero divides by zero, both surfacing as KDException.
     */
    @Override
    public MqListVO queueList(Map<String, String> params) {

        // Q: 目前只能查询AdminClient连接的Kafka的所有Topic,
        //    而不能直接查当前AdminClient中用户筛选输入的Topic,
        //    因为一定要用AdminClient的listTopics方法
        MqListVO mqListVO = new MqListVO();

        AdminClient mqAdmin = getMQAdmin();
        if (mqAdmin == null) {
            return mqListVO;
        }

        try {
            String name = params.get("name");   //开发者输入的Topic名字

            // 支持批量查询Topic和描述
            ListTopicsResult listTopicsResult = ADMIN_CLIENT.listTopics();
            // get blocks until the broker answers; interruption or broker errors are caught below
            // and rethrown as KDException.
            Collection<TopicListing> topicListingCollection = listTopicsResult.listings().get();
            List<MqListDataVO> mqListDataVOList = new ArrayList<>(topicListingCollection.size());
            mqListVO.setItems(mqListDataVOList);
            // One picker serves both loops; its vhost is the name prefix every listed topic must
            // have.
            ConfigPicker cp = new ConfigPicker();
            // 支持模糊筛选
            if (StringUtils.isNotEmpty(name)) {
                for (TopicListing tempTopic : topicListingCollection) {
                    if(tempTopic.name().startsWith(cp.getVhost()) && tempTopic.name().contains(name)) {
                        mqListDataVOList.add(new KafkaListDataVO(tempTopic.name()));
                    }
                }
            } else {
                for (TopicListing tempTopic : topicListingCollection) {
                    if(tempTopic.name().startsWith(cp.getVhost())) {
                        mqListDataVOList.add(new KafkaListDataVO(tempTopic.name()));
                    }
                }
            }

            // total_count & filtered_count & page_size & item_count & page_count
            mqListVO.setTotal_count(topicListingCollection.size());
            int filteredCount = mqListDataVOList.size();
            mqListVO.setFiltered_count(filteredCount);
            // page_size
            int pageSize = Integer.parseInt(params.get("page_size"));
            mqListVO.setPage_size(pageSize);
            // page_count: 按filtered_count和page_size计算
            int pageCount = filteredCount / pageSize + (filteredCount % pageSize == 0 ? 0 : 1);
            // The item count set next is the whole filtered count, since items holds every match
            // rather than one page.
            mqListVO.setPage_count(pageCount);
            // item_count
            mqListVO.setItem_count(filteredCount);
        } catch (Exception e) {
            LOGGER.error("error when KafkaMgrHandler queueList:", e);
            throw new KDException(BosErrorCode.kafkaException, "error when KafkaMgrHandler queueList", e);
        }
        return mqListVO;
    }

    /**
     * Returns one row per partition of the topic with its end offset as the message total, and
     * stores the partition count for consumers to use. A topic the broker does not know fails in
     * the future's get and surfaces as KDException.
     */
    @Override
    public MqStatusVO status(String topic) {

        MqStatusVO mqStatusVO = new MqStatusVO(topic);
        // Column headers are set before the admin check, so even the empty result returned on a
        // null client carries them.
        List<MqFieldVO> statusFields = new ArrayList<>();
        statusFields.add(new MqFieldVO("topic", LangRes.get("KafkaMgrHandler_3", "Topic")));
        statusFields.add(new MqFieldVO("partition", LangRes.get("KafkaMgrHandler_4", "Queue")));
        statusFields.add(new MqFieldVO("logSize", LangRes.get("KafkaMgrHandler_5", "Message Total")));
        mqStatusVO.setStatusFields(statusFields);

        AdminClient mqAdmin = getMQAdmin();
        if (mqAdmin == null) {
            return mqStatusVO;
        }

        // Declared outside the try so the finally block can close it whichever step throws.
        KafkaConsumer<String, byte[]> kafkaConsumer = null;
        try {
            // Only one topic is asked for, so the result map holds a single entry keyed by that
            // topic.
            DescribeTopicsResult describeTopicsResult = ADMIN_CLIENT.describeTopics(Collections.singletonList(topic));

            Map<String, KafkaFuture<TopicDescription>> topic2futureMap = describeTopicsResult.values();
            List<MqStatusDataVO> statusDataVOList = new ArrayList<>();
            mqStatusVO.setItems(statusDataVOList);

            // 用System Group读取LogSize
            kafkaConsumer = getKafkaConsumer();

            // 遍历 [Topic-KafkaFuture<TopicDescription>] Map
            for (Map.Entry<String, KafkaFuture<TopicDescription>> tempEntry : topic2futureMap.entrySet()) {

                // 遍历[TopicPartitionInfo]列表
                TopicDescription topicDescription = tempEntry.getValue().get();
                List<TopicPartitionInfo> partitionInfoList = topicDescription.partitions();
                // putIfAbsent keeps the first count seen; partitions added to the topic later do
                // not change it, and consumers lists rows only up to this stored count.
                TOPIC_PARTITIONS_MAP.putIfAbsent(topic, partitionInfoList.size());
                for (TopicPartitionInfo tempPartition : partitionInfoList) {
                    KafkaStatusDataVO kafkaStatusDataVO = new KafkaStatusDataVO();
                    kafkaStatusDataVO.setTopic(topic);

                    // partition
                    int partition = tempPartition.partition();
                    kafkaStatusDataVO.setPartition(partition);

                    // logSize
                    TopicPartition tp = new TopicPartition(topic, partition);
                    // assign replaces the previous assignment, so one consumer is reused for each
                    // partition in turn; endOffsets waits at most 3000 ms and throws on timeout.
                    kafkaConsumer.assign(Collections.singleton(tp));
                    Map<TopicPartition, Long> endLogSize = kafkaConsumer.endOffsets(Collections.singleton(tp), Duration.ofMillis(3000));
                    // The end offset is the offset the next message written would get; it is shown
                    // here as the partition's message total.
                    long realLogSize = endLogSize.get(tp);
                    kafkaStatusDataVO.setLogSize(realLogSize);

                    statusDataVOList.add(kafkaStatusDataVO);
                }
            }

        } catch (Exception e) {
            LOGGER.error("error when KafkaMgrHandler status:", e);
            throw new KDException(BosErrorCode.kafkaException, "error when KafkaMgrHandler status", e);
        } finally {
            if (kafkaConsumer != null) {
                kafkaConsumer.close();
            }
        }

        return mqStatusVO;
    }

    /**
     * Finds one group reading the topic, then for each partition reports end offset, committed
     * offset and their difference, plus the group's member count. Rows come out in partition order
     * from 0 up to the cached partition count.
     */
    @Override
    public MqConsumerVO consumers(String topic) {

        MqConsumerVO mqConsumerVO = new MqConsumerVO(topic);

        List<MqFieldVO> consumersFields = new ArrayList<>();
        consumersFields.add(new MqFieldVO("subscriptionGroup", LangRes.get("KafkaMgrHandler_6", "Consumer Group")));
        consumersFields.add(new MqFieldVO("partition", LangRes.get("KafkaMgrHandler_4", "Partition")));
        consumersFields.add(new MqFieldVO("brokerOffset", LangRes.get("KafkaMgrHandler_7", "Broker Offset")));
        consumersFields.add(new MqFieldVO("consumerOffset", LangRes.get("KafkaMgrHandler_8", "Consumer Offset")));
        consumersFields.add(new MqFieldVO("diffTotal", LangRes.get("KafkaMgrHandler_9", "Difference")));
        consumersFields.add(new MqFieldVO("groupActiveThreads", LangRes.get("KafkaMgrHandler_10", "Group Active Threads")));
        mqConsumerVO.setConsumersFields(consumersFields);

        AdminClient mqAdmin = getMQAdmin();
        if (mqAdmin == null) {
            return mqConsumerVO;
        }

        KafkaConsumer<String, byte[]> kafkaConsumer = null;
        try {

            List<MqConsumerDataVO> consumerDataVOList = new ArrayList<>(5);
            mqConsumerVO.setItems(consumerDataVOList);

            // 动态计算出当前Topic的groupId
            String group = getGroupIdByTopic(topic);
            // No group has a member on this topic: there are no consumers to show.
            if (group.isEmpty()) {
                return mqConsumerVO;
            }

            // 当前consumer group的成员
            DescribeConsumerGroupsResult descConsumerGroup = ADMIN_CLIENT.describeConsumerGroups(Collections.singletonList(group));
            // Members of the whole group, across all topics it reads; their count becomes
            // groupActiveThreads on every row.
            Collection<MemberDescription> consumerMetaInfoColl = descConsumerGroup.describedGroups().get(group).get().members();

            // use SYSTEM_GROUPID to compute LogSize
            kafkaConsumer = getKafkaConsumer();

            // 每个topic-partition的Offset
            Map<TopicPartition, OffsetAndMetadata> partitionOffsetAndMetadataMap = ADMIN_CLIENT.listConsumerGroupOffsets(group).partitionsToOffsetAndMetadata().get();
            // Keyed by partition index so the ordering loop below can pick each row by index.
            Map<Integer, KafkaConsumerDataVO> partition2ConsumerDataVO_map = new HashMap<>(partitionOffsetAndMetadataMap.size());
            for (Map.Entry<TopicPartition, OffsetAndMetadata> tempEntry : partitionOffsetAndMetadataMap.entrySet()) {

                TopicPartition topicPartition = tempEntry.getKey();
                if (!topicPartition.topic().equals(topic)) {
                    continue;
                }
                OffsetAndMetadata offsetAndMetadata = tempEntry.getValue();

                KafkaConsumerDataVO kafkaConsumerDataVO = new KafkaConsumerDataVO();

                // subscriptionGroup / groupId / partition
                kafkaConsumerDataVO.setSubscriptionGroup(group);
                kafkaConsumerDataVO.setPartition(topicPartition.partition());

                // brokerOffset
                TopicPartition tp = new TopicPartition(topic, topicPartition.partition());
                kafkaConsumer.assign(Collections.singleton(tp));
                Map<TopicPartition, Long> endLogSize = kafkaConsumer.endOffsets(Collections.singleton(tp), Duration.ofMillis(3000));
                long realLogSize = endLogSize.get(tp);
                kafkaConsumerDataVO.setBrokerOffset(realLogSize);

                // consumerOffset
                kafkaConsumerDataVO.setConsumerOffset(offsetAndMetadata.offset());

                // diffTotal
                long diffTotal = realLogSize - offsetAndMetadata.offset();
                // Lag from the subtraction above: end offset 120 with committed offset 100 gives
                // 20 messages not yet consumed.
                kafkaConsumerDataVO.setDiffTotal(diffTotal);

                // consumersGroupSize
                kafkaConsumerDataVO.setGroupActiveThreads(consumerMetaInfoColl.size());

                partition2ConsumerDataVO_map.put(topicPartition.partition(), kafkaConsumerDataVO);
            }

            // order by partitionIdx
            int partitions = getPartitionsByTopic(topic);
            // Walks indices from 0 to the partition count minus one, so rows come out in partition
            // order, and a committed partition whose index is at or above the cached count is not
            // listed.
            for (int i = 0; i < partitions; i++) {
                KafkaConsumerDataVO kafkaConsumerDataVO = partition2ConsumerDataVO_map.get(i);
                // No committed offset exists for this partition, so the row shows offset 0 and
                // treats the whole end offset as lag; an end offset of 50 gives a difference of
                // 50.
                if (kafkaConsumerDataVO == null) {
                    kafkaConsumerDataVO = new KafkaConsumerDataVO();

                    // subscriptionGroup / groupId / partition
                    kafkaConsumerDataVO.setSubscriptionGroup(group);
                    kafkaConsumerDataVO.setPartition(i);

                    // brokerOffset
                    TopicPartition tp = new TopicPartition(topic, i);
                    kafkaConsumer.assign(Collections.singleton(tp));
                    Map<TopicPartition, Long> endLogSize = kafkaConsumer.endOffsets(Collections.singleton(tp), Duration.ofMillis(3000));
                    long realLogSize = endLogSize.get(tp);
                    kafkaConsumerDataVO.setBrokerOffset(realLogSize);

                    // consumerOffset
                    kafkaConsumerDataVO.setConsumerOffset(0);

                    // diffTotal
                    kafkaConsumerDataVO.setDiffTotal(realLogSize);

                    // consumersGroupSize
                    kafkaConsumerDataVO.setGroupActiveThreads(consumerMetaInfoColl.size());
                }

                consumerDataVOList.add(kafkaConsumerDataVO);
            }

        } catch (Exception e) {
            LOGGER.error("error when KafkaMgrHandler consumers:", e);
            throw new KDException(BosErrorCode.kafkaException, "error when KafkaMgrHandler consumers", e);
        } finally {
            // Closing in finally releases the consumer's connections even when an earlier call
            // threw.
            if (kafkaConsumer != null) {
                kafkaConsumer.close();
            }
        }

        return mqConsumerVO;
    }

    /**
     * 用System Group读取LogSize
     *
     * @return 系统Group标识的Consumer
     */
    private KafkaConsumer<String, byte[]> getKafkaConsumer() {
        KafkaInfo kafkaInfo = KafkamqFactory.getKafkaInfo("mq.server");
        Properties consumerConfig = KafkaConfig.getConsumerConfig(kafkaInfo);
        consumerConfig.put("group.id", SYSTEM_GROUPID);
        return new KafkaConsumer<>(consumerConfig);
    }

    /**
     * 获取当前mq topic的groupId
     *
     * @param topic mq topic
     * @return groupId, 未找到时为空串
     */
    private String getGroupIdByTopic(String topic) {
        // Only found groups are cached, so a topic with no assigned reader triggers a full scan of
        // every group on each call.
        if (TOPIC_GROUPID_MAP.containsKey(topic)) {
            return TOPIC_GROUPID_MAP.get(topic);
        }

        String groupId = "";
        boolean isFind = false;
        try {
            // Lists every group and describes them one at a time, so the cost grows with the
            // number of groups; the scan stops at the first member whose assignment includes the
            // topic.
            Collection<ConsumerGroupListing> groupListingCollection = ADMIN_CLIENT.listConsumerGroups().all().get();
            for (ConsumerGroupListing tempConsumerGroupListing : groupListingCollection) {
                String tempGroupId = tempConsumerGroupListing.groupId();
                DescribeConsumerGroupsResult descConsumerGroup = ADMIN_CLIENT.describeConsumerGroups(Collections.singletonList(tempGroupId));
                Collection<MemberDescription> consumerMetaInfoColl = descConsumerGroup.describedGroups().get(tempGroupId).get().members();
                for (MemberDescription tempMemberDescription : consumerMetaInfoColl) {
                    // The assignment holds the partitions currently handed to this member, so a
                    // group with no members or none on this topic never matches.
                    Set<TopicPartition> topicPartitionSet = tempMemberDescription.assignment().topicPartitions();
                    for (TopicPartition tempTopicPartition : topicPartitionSet) {
                        if (tempTopicPartition.topic().equals(topic)) {
                            groupId = tempGroupId;
                            isFind = true;
                            TOPIC_GROUPID_MAP.put(topic, groupId);
                            break;
                        }
                    }
                    // isFind carries the match out of the inner loop so both outer loops stop too.
                    if (isFind) {
                        break;
                    }
                }
                if (isFind) {
                    break;
                }
            }
        } catch (Exception e) {
            LOGGER.error("error when KafkaMgrHandler getGroupIdByTopic:", e);
            throw new KDException(BosErrorCode.kafkaException, "error when KafkaMgrHandler getGroupIdByTopic", e);
        }
        // Empty string when no group matched, which consumers checks before describing any group.
        return groupId;
    }

    /**
     * 获取当前mq topic包含的分区数
     *
     * @param topic mq topic
     * @return 分区数
     */
    private int getPartitionsByTopic(String topic) {
        if (TOPIC_PARTITIONS_MAP.containsKey(topic)) {
            return TOPIC_PARTITIONS_MAP.get(topic);
        }

        int partitions = 0;
        try {
            // Reached only when status has not already stored the count; putIfAbsent keeps any
            // value stored meanwhile, while the freshly read size is what gets returned.
            DescribeTopicsResult describeTopicsResult = ADMIN_CLIENT.describeTopics(Collections.singletonList(topic));

            Map<String, KafkaFuture<TopicDescription>> topic2futureMap = describeTopicsResult.values();

            // 遍历 [Topic-KafkaFuture<TopicDescription>] Map
            for (Map.Entry<String, KafkaFuture<TopicDescription>> tempEntry : topic2futureMap.entrySet()) {

                // 遍历[TopicPartitionInfo]列表
                TopicDescription topicDescription = tempEntry.getValue().get();
                List<TopicPartitionInfo> partitionInfoList = topicDescription.partitions();
                TOPIC_PARTITIONS_MAP.putIfAbsent(topic, partitionInfoList.size());
                partitions = partitionInfoList.size();
            }
        } catch (Exception e) {
            LOGGER.error("error when KafkaMgrHandler getPartitionsByTopic:", e);
            throw new KDException(BosErrorCode.kafkaException, "error when KafkaMgrHandler getPartitionsByTopic", e);
        }
        return partitions;
    }
}
