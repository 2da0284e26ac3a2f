/*
 * Holds one page of the queue list: the vhost, and the rows typed as the base MqListDataVO so any
 * MQ type's row fits. It also holds the total, filtered, page size, page count and item counts,
 * each zero until set.
 */
package kd.bos.eye.api.mq.support.vo;

import java.util.List;

/**
 * A page of the queue list with its counts and the vhost it belongs to.
 */
public class MqListVO {

    private String vhost;

    /**
     * Typed on the base row so Kafka, RocketMQ or other list rows can share one list.
     */
    private List<MqListDataVO> items;

    /**
     * Each count is a separate int; nothing here derives one from another, such as page_count from
     * total_count and page_size.
     */
    private int total_count;

    private int filtered_count;

    private int page_size;

    private int page_count;

    private int item_count;

    public String getVhost() {
        return vhost;
    }

    public void setVhost(String vhost) {
        this.vhost = vhost;
    }

    public List<MqListDataVO> getItems() {
        return items;
    }

    public void setItems(List<MqListDataVO> items) {
        this.items = items;
    }

    public int getTotal_count() {
        return total_count;
    }

    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }

    public int getFiltered_count() {
        return filtered_count;
    }

    public void setFiltered_count(int filtered_count) {
        this.filtered_count = filtered_count;
    }

    public int getPage_size() {
        return page_size;
    }

    public void setPage_size(int page_size) {
        this.page_size = page_size;
    }

    public int getPage_count() {
        return page_count;
    }

    public void setPage_count(int page_count) {
        this.page_count = page_count;
    }

    public int getItem_count() {
        return item_count;
    }

    public void setItem_count(int item_count) {
        this.item_count = item_count;
    }
}
