package storage;

/**
 * Where the SDK keeps the signed-in consumer; commands reach the store through this type.
 */
public interface ConsumerStorage {
}
