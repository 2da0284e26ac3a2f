/*
 * Serves the RocketMQ admin screens behind MqMgr: it describes the columns and operations, lists
 * topics, shows per-queue offsets for a topic and shows per-queue consumption lag for each
 * consumer group of a topic. queueList, status and consumers each open an admin client through
 * getMQAdmin, built from the "mq.server" settings with an ACL hook. Topic listing also asks a
 * producer's client for the broker's system topic list. That producer is created lazily and kept
 * in a field, the only state kept between calls. Broker failures are logged and rethrown as
 * KDException with the rocketmq error code.
 */
package kd.bos.eye.api.mq.rocketmq.handler;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.eye.api.mq.MqMgr;
import kd.bos.eye.api.mq.rocketmq.vo.RocketmqConsumerDataVO;
import kd.bos.eye.api.mq.rocketmq.vo.RocketmqListDataVO;
import kd.bos.eye.api.mq.rocketmq.vo.RocketmqStatusDataVO;
import kd.bos.eye.api.mq.support.vo.MqConsumerDataVO;
import kd.bos.eye.api.mq.support.vo.MqConsumerVO;
import kd.bos.eye.api.mq.support.vo.MqEyeMeta;
import kd.bos.eye.api.mq.support.vo.MqFieldVO;
import kd.bos.eye.api.mq.support.vo.MqListDataVO;
import kd.bos.eye.api.mq.support.vo.MqListVO;
import kd.bos.eye.api.mq.support.vo.MqStatusDataVO;
import kd.bos.eye.api.mq.support.vo.MqStatusVO;
import kd.bos.eye.enterprise.LangRes;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.DateUtils;
import kd.bos.mq.rocket.ProducerFactory;
import kd.bos.mq.rocket.RocketMQTopicUtil;
import kd.bos.rocketmq.RocketInfo;
import kd.bos.rocketmq.RocketmqFactory;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;

import org.apache.rocketmq.client.exception.MQBrokerException;
import org.apache.rocketmq.client.exception.MQClientException;
import org.apache.rocketmq.client.producer.DefaultMQProducer;
import org.apache.rocketmq.common.admin.ConsumeStats;
import org.apache.rocketmq.common.admin.OffsetWrapper;
import org.apache.rocketmq.common.admin.TopicOffset;
import org.apache.rocketmq.common.admin.TopicStatsTable;
import org.apache.rocketmq.common.message.MessageQueue;
import org.apache.rocketmq.common.protocol.ResponseCode;
import org.apache.rocketmq.common.protocol.body.Connection;
import org.apache.rocketmq.common.protocol.body.ConsumerConnection;
import org.apache.rocketmq.common.protocol.body.ConsumerRunningInfo;
import org.apache.rocketmq.common.protocol.body.GroupList;
import org.apache.rocketmq.common.protocol.body.TopicList;
import org.apache.rocketmq.remoting.RPCHook;
import org.apache.rocketmq.tools.admin.DefaultMQAdminExt;

public class RocketmqMgrHandler implements MqMgr {
	private static final Log LOGGER = LogFactory.getLog(RocketmqMgrHandler.class);
	/**
	 * Created on first use by initProducer and reused afterwards; it is used here only to query
	 * the system topic list, never to send messages.
	 */
	private DefaultMQProducer defaultMQProducer;

	@Override
	public MqEyeMeta getMqMeta() {
		MqEyeMeta mqEyeMeta = new MqEyeMeta();
		mqEyeMeta.setMqType("rocketmq");//mq类型
		mqEyeMeta.setApiNewVersion(true);//新版api，queueList返回的定义true：新版，false：旧版
		mqEyeMeta.setApiPage(false);//是否需要分页
		// The only queue column is "topic", which matches the single value each RocketmqListDataVO
		// item from queueList carries.
		mqEyeMeta.setQueueFields(Collections.singletonList(new MqFieldVO("topic", LangRes.get("RocketmqMgrHandler_3", "Topic"))));
		// The operation keys "status" and "consumers" correspond to the status and consumers
		// methods of this handler.
		mqEyeMeta.setOperations(Arrays.asList(new MqFieldVO("status", LangRes.get("RocketmqMgrHandler_1", "Status")),
				new MqFieldVO("consumers", LangRes.get("RocketmqMgrHandler_2", "Consumer"))));

		return mqEyeMeta;
	}

	/**
	 * A client exception is turned into a KDException here, so callers reach their null check only
	 * if the topic util itself returns null.
	 */
	private DefaultMQAdminExt getMQAdmin() {
		RocketInfo rocketInfo = getRocketInfo();
		RPCHook rpcHook = ProducerFactory.getAclRPCHook(rocketInfo.getUsername(), rocketInfo.getPassword());
		try {
			return RocketMQTopicUtil.getAdminExt(rocketInfo, rpcHook);
		} catch (MQClientException e) {
			LOGGER.error("error when RocketmqMgrHandler getMQAdmin:", e);
			throw new KDException(BosErrorCode.rocketmqException, "error when RocketmqMgrHandler getMQAdmin", e);
		}
	}

	private RocketInfo getRocketInfo() {
		// Every call reads the same "mq.server" settings, which supply the cluster name, the vhost
		// prefix used for filtering, and the ACL username and password.
		return RocketmqFactory.getRocketInfo("mq.server");
	}

	@Override
	public MqListVO queueList(final Map<String, String> params) {
		MqListVO mqListVO = new MqListVO();
		DefaultMQAdminExt mqAdminExt = getMQAdmin();
		if (mqAdminExt == null) {
			return mqListVO;
		}
		// System topics are not marked (skipSysProcess is true), while retry and dead-letter
		// topics under the vhost stay in the list (skipRetryAndDlq is false). A missing "name"
		// parameter means no name filter. The call also sets total_count on mqListVO.
		TopicList topicList=fetchAllTopicList(true,false,params.getOrDefault("name", ""), mqListVO);
		Set<String> topicSet = topicList.getTopicList();
		List<MqListDataVO> mqListDataVOList=new ArrayList<MqListDataVO>(topicSet.size());
		for (String tempTopic : topicSet) {
			mqListDataVOList.add(new RocketmqListDataVO(tempTopic));
		}
		
		mqListVO.setItems(mqListDataVOList);
		int filteredCount=topicSet.size();
		mqListVO.setFiltered_count(filteredCount);
		// page_size must be present and numeric, or parseInt throws; a value of zero makes the
		// division below throw ArithmeticException. All topics still go into items, since the meta
		// reports no paging.
		int pageSize=Integer.parseInt(params.get("page_size"));
		mqListVO.setPage_size(pageSize);
		// Ceiling division, e.g. 25 topics with page size 10 gives 2 + 1 = 3 pages.
		int pageCount=filteredCount/pageSize + (filteredCount % pageSize == 0? 0:1);
		mqListVO.setPage_count(pageCount);
		// item_count repeats the filtered count, while total_count holds the unfiltered number of
		// topics in the cluster.
		mqListVO.setItem_count(filteredCount);
		return mqListVO;
	}

	@Override
	public MqStatusVO status(String topic) {
		MqStatusVO mqStatusVO = new MqStatusVO(topic);
		List<MqFieldVO> statusFields = new ArrayList<MqFieldVO>();
		statusFields.add(new MqFieldVO("queue", LangRes.get("RocketmqMgrHandler_4", "Queue")));
		statusFields.add(new MqFieldVO("minOffset", LangRes.get("RocketmqMgrHandler_5", "Min Offset")));
		statusFields.add(new MqFieldVO("maxOffset", LangRes.get("RocketmqMgrHandler_6", "Max Offset")));
		statusFields
				.add(new MqFieldVO("lastUpdateTimeStamp", LangRes.get("RocketmqMgrHandler_7", "Last Update Time")));
		mqStatusVO.setStatusFields(statusFields);

		DefaultMQAdminExt mqAdminExt = getMQAdmin();
		if (mqAdminExt == null) {
			return mqStatusVO;
		}
		try {
			// examineTopicStats returns one TopicOffset per message queue of the topic across all
			// brokers.
			TopicStatsTable topicStatsTable = mqAdminExt.examineTopicStats(topic);
			Map<MessageQueue, TopicOffset> offsetTable = topicStatsTable.getOffsetTable();
			List<MqStatusDataVO> statusDataVOList = new ArrayList<MqStatusDataVO>(offsetTable.size());
			for (Map.Entry<MessageQueue, TopicOffset> tempEntry : offsetTable.entrySet()) {
				MessageQueue messageQueue = tempEntry.getKey();
				TopicOffset topicOffset = tempEntry.getValue();
				RocketmqStatusDataVO mqStatusDataVO = new RocketmqStatusDataVO();
				mqStatusDataVO.setQueueId(messageQueue.getQueueId());
				// The queue column shows the whole MessageQueue string, so queues with the same id
				// on different brokers stay distinguishable.
				mqStatusDataVO.setQueue(messageQueue.toString());
				mqStatusDataVO.setMinOffset(topicOffset.getMinOffset());
				mqStatusDataVO.setMaxOffset(topicOffset.getMaxOffset());
				// A zero timestamp leaves the time empty instead of formatting the epoch.
				if(topicOffset.getLastUpdateTimestamp()!=0){
					mqStatusDataVO.setLastUpdateTimeStamp(DateUtils.formatDateTime(new Date(topicOffset.getLastUpdateTimestamp())));
				}
				statusDataVOList.add(mqStatusDataVO);
			}

			// The list is attached before sorting; the sort reorders this same list in place, so
			// the items end up ordered.
			mqStatusVO.setItems(statusDataVOList);
			// 排序
			Collections.sort(statusDataVOList, new Comparator<MqStatusDataVO>() {
				@Override
				public int compare(MqStatusDataVO o1, MqStatusDataVO o2) {
					RocketmqStatusDataVO tempO1 = (RocketmqStatusDataVO) o1;
					RocketmqStatusDataVO tempO2 = (RocketmqStatusDataVO) o2;
					// Orders by queue id only; Collections.sort is stable, so equal ids on
					// different brokers keep the offset table's iteration order.
					return tempO1.getQueueId() - tempO2.getQueueId();
				}
			});
		} catch (Exception e) {
			LOGGER.error("error when RocketmqMgrHandler status:", e);
			throw new KDException(BosErrorCode.rocketmqException, "error when RocketmqMgrHandler status", e);
		}

		return mqStatusVO;
	}

	@Override
	public MqConsumerVO consumers(String topic) {
		MqConsumerVO mqConsumerVO = new MqConsumerVO(topic);
		List<MqFieldVO> consumersFields = new ArrayList<MqFieldVO>();

		consumersFields.add(new MqFieldVO("subscriptionGroup",
				LangRes.get("RocketmqMgrHandler_8", "Subscription Group")));
		consumersFields.add(new MqFieldVO("broker", LangRes.get("RocketmqMgrHandler_0", "Broker")));
		consumersFields.add(new MqFieldVO("queueId", LangRes.get("RocketmqMgrHandler_4", "Queue")));
		consumersFields.add(new MqFieldVO("consumerClient", LangRes.get("RocketmqMgrHandler_9", "Consumer Terminal")));
		consumersFields.add(new MqFieldVO("brokerOffset", LangRes.get("RocketmqMgrHandler_10", "Broker Offset")));
		consumersFields.add(new MqFieldVO("consumerOffset", LangRes.get("RocketmqMgrHandler_11", "Consumer Offset")));
		consumersFields.add(new MqFieldVO("diffTotal", LangRes.get("RocketmqMgrHandler_12", "Difference")));
		consumersFields.add(new MqFieldVO("lastTimeStamp", LangRes.get("RocketmqMgrHandler_13", "Last Time")));
		mqConsumerVO.setConsumersFields(consumersFields);

		DefaultMQAdminExt mqAdminExt = getMQAdmin();
		if (mqAdminExt == null) {
			return mqConsumerVO;
		}
		try {
			// queryTopicConsumeByWho returns the consumer groups of the topic; with none, the
			// result keeps only its field definitions and no items.
			GroupList groupList = mqAdminExt.queryTopicConsumeByWho(topic);
			if (CollectionUtils.isEmpty(groupList.getGroupList())) {
				return mqConsumerVO;
			}

			List<MqConsumerDataVO> consumerDataVOList = new ArrayList<MqConsumerDataVO>();
			// The list is attached up front and filled in place, so rows from every group end up
			// in the same items list.
			mqConsumerVO.setItems(consumerDataVOList);

			for (String groupName : groupList.getGroupList()) {
				ConsumeStats consumeStats = mqAdminExt.examineConsumeStats(groupName, topic);
				List<MessageQueue> mqList = Lists.newArrayList(
						Iterables.filter(consumeStats.getOffsetTable().keySet(), new Predicate<MessageQueue>() {
							@Override
							public boolean apply(MessageQueue o) {
								// Keeps only this topic's queues from the group's offset table;
								// with a blank topic every queue of the group is kept.
								return StringUtils.isBlank(topic) || o.getTopic().equals(topic);
							}
						}));
				// MessageQueue is Comparable (topic, then broker, then queue id), so each group's
				// rows come out in that order.
				Collections.sort(mqList);
				// Maps each queue to the id of the client that currently holds it; queues with no
				// entry get a null consumer client.
				Map<MessageQueue, String> resultMap = new HashMap<MessageQueue, String>();
				try {
					ConsumerConnection consumerConnection = mqAdminExt.examineConsumerConnectionInfo(groupName);
					for (Connection connection : consumerConnection.getConnectionSet()) {
						String clientId = connection.getClientId();

						// The false flag asks for running info without a thread stack dump; only
						// the queue table of the result is used.
						ConsumerRunningInfo consumerRunningInfo = mqAdminExt.getConsumerRunningInfo(groupName, clientId,
								false);

						for (MessageQueue messageQueue : consumerRunningInfo.getMqTable().keySet()) {
							// If two clients report the same queue, the one processed last wins.
							resultMap.put(messageQueue, clientId);
						}
					}
				} catch (MQBrokerException mqBrokerException) {
					// For an offline group every queue is mapped to an empty string. Other broker
					// errors keep whatever entries were already collected, leaving the rest null,
					// and other exception types go to the outer catch.
					if (mqBrokerException.getResponseCode()==ResponseCode.CONSUMER_NOT_ONLINE) {// 消费者不在线
						for (MessageQueue mq : mqList) {
							resultMap.put(mq, "");
						}
					}
				}

				RocketmqConsumerDataVO rocketmqConsumerDataVO = null;
				for (MessageQueue mq : mqList) {
					OffsetWrapper offsetWrapper = consumeStats.getOffsetTable().get(mq);
					
					rocketmqConsumerDataVO = new RocketmqConsumerDataVO();
					consumerDataVOList.add(rocketmqConsumerDataVO);
					rocketmqConsumerDataVO.setSubscriptionGroup(groupName);
					rocketmqConsumerDataVO.setBroker(mq.getBrokerName());
					rocketmqConsumerDataVO.setQueueId(mq.getQueueId());
					rocketmqConsumerDataVO.setConsumerClient(resultMap.get(mq));
					rocketmqConsumerDataVO.setBrokerOffset(offsetWrapper.getBrokerOffset());
					rocketmqConsumerDataVO.setConsumerOffset(offsetWrapper.getConsumerOffset());
					// Lag is broker offset minus consumer offset, e.g. 120 − 100 = 20 messages not
					// yet consumed.
					rocketmqConsumerDataVO.setDiffTotal(offsetWrapper.getBrokerOffset() - offsetWrapper.getConsumerOffset());
					if(offsetWrapper.getLastTimestamp()!=0){
						rocketmqConsumerDataVO.setLastTimeStamp(DateUtils.formatDateTime(new Date(offsetWrapper.getLastTimestamp())));
					}
				}

			}
		} catch (Exception e) {
			LOGGER.error("error when RocketmqMgrHandler consumers:", e);
			// Here the original exception is only logged; it is not passed into the KDException.
			throw new KDException(BosErrorCode.rocketmqException,"error when RocketmqMgrHandler consumers");
		}

		return mqConsumerVO;
	}

	/**
	 * Fetches every topic of the configured cluster and records that count in total_count. It can
	 * mark system topics with "%SYS%", then keeps vhost topics whose names contain topicName when
	 * one is given. When skipRetryAndDlq is false it also keeps "%RETRY%" and "%DLQ%" topics under
	 * the vhost whose names contain topicName.
	 */
	public TopicList fetchAllTopicList(boolean skipSysProcess, boolean skipRetryAndDlq,  String topicName,MqListVO mqListVO) {
		try {
			RocketInfo rocketInfo = getRocketInfo();
			// A null admin becomes a NullPointerException, which the catch below converts into a
			// KDException.
			TopicList allTopics = Objects.requireNonNull(getMQAdmin()).fetchTopicsByCLuster(rocketInfo.getClustername());
			mqListVO.setTotal_count(allTopics.getTopicList().size());
			TopicList sysTopics = getSystemTopicList();
			final String sysTopic = "%SYS%";
			Set<String> topics = allTopics.getTopicList().stream().map(topic -> {
				// The mark is added before filtering, so a marked name must pass the filters with
				// its "%SYS%" prefix included.
				if (!skipSysProcess && sysTopics.getTopicList().contains(topic)) {
					topic = String.format("%s%s", sysTopic, topic);
				}
				return topic;
			}).filter(topic -> {
				if (topic.startsWith(rocketInfo.getVhost())) {
					if(StringUtils.isNotEmpty(topicName)) {
						return topic.contains(topicName);
					} else {
						return true;
					}
				}

				if (!skipRetryAndDlq) {
					// && binds tighter than ||, so each prefix carries its own contains check; an
					// empty topicName passes, since every string contains "".
					return topic.startsWith("%RETRY%" + rocketInfo.getVhost()) && topic.contains(topicName) || topic.startsWith("%DLQ%" + rocketInfo.getVhost())
							&& topic.contains(topicName);
				}

				return false;
			}).collect(Collectors.toSet());
			// The admin call's own TopicList is reused: its set is cleared and refilled, so the
			// set it returns must be mutable.
			allTopics.getTopicList().clear();
			allTopics.getTopicList().addAll(topics);
			return allTopics;
		} catch (Exception e) {
			LOGGER.error("error when RocketmqMgrHandler fetchAllTopicList:", e);
			throw new KDException(BosErrorCode.rocketmqException, "error when RocketmqMgrHandler fetchAllTopicList", e);
		}
	}

	private TopicList getSystemTopicList() {
		initProducer();
		try {
			// Uses the producer's internal client API with a 20000 ms timeout.
			return defaultMQProducer.getDefaultMQProducerImpl().getmQClientFactory().getMQClientAPIImpl()
					.getSystemTopicList(20000);
		} catch (Exception e) {
			LOGGER.error("error when RocketmqMgrHandler getSystemTopicList:", e);
			throw new KDException(BosErrorCode.rocketmqException, "error when RocketmqMgrHandler getSystemTopicList", e);
		}
	}

	private void initProducer() {
		// Creates the producer only when the field is still null; later calls reuse it.
		if (defaultMQProducer == null) {
			try {
				RocketInfo rocketInfo = getRocketInfo();
				// The group "demo" and topic "demo_queue" only serve to obtain a client; the cast
				// requires the factory to return a DefaultMQProducer.
				defaultMQProducer = (DefaultMQProducer) ProducerFactory.getProducer("demo", "demo_queue", rocketInfo);
			} catch (Exception e) {
				LOGGER.error("error when RocketmqMgrHandler initProducer:", e);
				throw new KDException(BosErrorCode.rocketmqException, "error when RocketmqMgrHandler initProducer", e);
			}
		}
	}
}
