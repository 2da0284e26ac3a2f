/*
 * String key names, grouped into queue fields, consumer-group fields, topic/offset fields and
 * operation names. Each constant holds only a literal name, so changing a value changes the key
 * text wherever that constant is used.
 */
package kd.bos.eye.api.mq.support.constants;

public class MqEyeConstants {

    /**
     * 队列
     */
    public static final String FIELDS = "fields";
    /**
     * Queue fields: name, vhost and the total, ready and unacknowledged message counts.
     */
    public static final String FIELDS_NAME = "name";
    public static final String FIELDS_VHOST = "vhost";
    public static final String FIELDS_TOTAL = "total";
    public static final String FIELDS_READY = "ready";
    public static final String FIELDS_UNACKNOWLEDGED = "unacknowledged";



    /**
     * 消费组
     */
    public static final String FIELDS_STATE = "state";
    /**
     * Consumer-group fields describe the state, channel, consumer tag, prefetch count and
     * arguments of each consumer.
     */
    public static final String FIELDS_OPERATION = "operation";
    public static final String FIELDS_CHANNEL = "channel";
    public static final String FIELDS_CHANNELINFO = "channel_info";
    public static final String FIELDS_CONSUMERTAG = "consumer_tag";
    public static final String FIELDS_PREFETCHCOUNT = "prefetch_count";
    public static final String FIELDS_ARGUMENTS = "arguments";


    /**
     * Topic, queue, offset and lag fields. The values are camelCase, while the group above uses
     * snake_case, so match the exact spelling when reading or writing a key.
     */
    public static final String FIELDS_TOPIC = "topic";
    public static final String FIELDS_QUEUE = "queue";
    public static final String FIELDS_MINOFFSET = "minOffset";
    public static final String FIELDS_MAXOFFSET = "maxOffset";
    public static final String FIELDS_LASTUPDATETIMESTAMP = "lastUpdateTimeStamp";
    public static final String FIELDS_SUBSCRIPTIONGROUP = "subscriptionGroup";
    public static final String FIELDS_BROKER = "broker";
    public static final String FIELDS_QUEUEID = "queueId";
    public static final String FIELDS_CONSUMERCLIENT = "consumerClient";
    public static final String FIELDS_BROKEROFFSET = "brokerOffset";
    public static final String FIELDS_CONSUMEROFFSET = "consumerOffset";
    public static final String FIELDS_DIFFTOTAL = "diffTotal";
    public static final String FIELDS_LASTTIMESTAMP = "lastTimeStamp";
    public static final String FIELDS_PARTITION = "partition";
    public static final String FIELDS_LOGSIZE = "logSize";
    public static final String FIELDS_GROUPACTIVETHREADS = "groupActiveThreads";



    /**
     * Operation names, kept apart from the field names above.
     */
    public static final String OPERATIONS = "operations";
    public static final String OPERATIONS_STATUS = "status";
    public static final String OPERATIONS_CONSUMERS = "consumers";


}
