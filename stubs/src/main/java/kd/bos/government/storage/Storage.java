package kd.bos.government.storage;

/**
 * Stand-in for the platform's governance report storage; the monitor only keeps it.
 */
public class Storage {
}
