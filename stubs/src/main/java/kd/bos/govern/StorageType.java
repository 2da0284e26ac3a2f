package kd.bos.govern;

/**
 * Stand-in for the platform's governance report storage type.
 */
public enum StorageType {
    ELASTICSEARCH("elasticsearch");

    private final String value;

    StorageType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /** The type with that value, or null. */
    public static StorageType getStorageType(String value) {
        for (StorageType type : values()) {
            if (type.value.equalsIgnoreCase(value)) {
                return type;
            }
        }
        return null;
    }
}
