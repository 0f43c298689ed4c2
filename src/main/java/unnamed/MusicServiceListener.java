package unnamed;

/**
 * Listener that MusicService's binder keeps; nothing calls a member of it.
 */
public interface MusicServiceListener {
}
