package com.elnoro.phoenix.ema.repository.config;

import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse;

import io.reactivex.Flowable;

/**
 * Fetches the server config from the config server.
 */
public interface IServerConfigApiRepository {
    /**
     * Emits the fetched config. A failed client build or request ends the stream with its error.
     */
    Flowable<ServerConfigResponse> getServerConfig();
}
