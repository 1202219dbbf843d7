package images;

/**
 * Receives the result of an image load: the loaded image, or the news that the load was cleared.
 */
public interface TargetCallback<T> {
    void onLoadComplete(T result);

    void onLoadCleared();
}
