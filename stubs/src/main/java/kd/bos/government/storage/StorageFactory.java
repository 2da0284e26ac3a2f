package kd.bos.government.storage;

import kd.bos.govern.StorageType;

/**
 * Stand-in for the platform's governance storage factory.
 */
public class StorageFactory {

    public static Storage getStorage(StorageType storageType) {
        return new Storage();
    }
}
