package model;

/**
 * A device registered to the account. A locked device cannot be removed.
 */
public final class DeviceInfo {
    public final String id;
    public final String name;
    public final boolean locked;

    public DeviceInfo(String id, String name, boolean locked) {
        this.id = id;
        this.name = name;
        this.locked = locked;
    }
}
