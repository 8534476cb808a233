package com.welvitro.ready.license.slm.tokens;

/**
 * Persists one token. Calls between lock and unlock work on the locked file.
 *
 * @param <T> the stored token
 * @param <C> data needed to build the token when it is loaded
 */
public interface TokenStorage<T, C> {
    T load();

    T load(C constructData);

    boolean save(T token);

    boolean remove();

    void removeEmpty();

    boolean isExists();

    void lock(boolean writeMode);

    void unlock();
}
