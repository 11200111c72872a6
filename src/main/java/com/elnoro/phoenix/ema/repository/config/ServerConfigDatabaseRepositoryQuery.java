/*
 * Turns the single cached config row into a ServerConfigResponse. The DAO result's JSON text is
 * parsed with Moshi, marked as local data, and exposed as a Flowable that emits at most once.
 */
package com.elnoro.phoenix.ema.repository.config;

import com.elnoro.phoenix.ema.database.dao.ServerConfigDao;
import com.elnoro.phoenix.ema.domain.DataSource;
import com.elnoro.phoenix.ema.services.api.config.model.response.SectionsItem;
import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse;
import com.elnoro.phoenix.ema.util.json.JsonUtil;

import io.reactivex.Flowable;

/**
 * Reads the cached server config; completes empty when none has been saved yet.
 */
public class ServerConfigDatabaseRepositoryQuery {
    private final ServerConfigDao serverConfigDao;

    public ServerConfigDatabaseRepositoryQuery(ServerConfigDao serverConfigDao) {
        this.serverConfigDao = serverConfigDao;
    }

    /**
     * Nothing is read until the returned Flowable is subscribed, and each subscription queries the
     * DAO again.
     */
    public Flowable<ServerConfigResponse> getServerConfig() {
        return serverConfigDao.getConfig()
                .map(config -> {
                    ServerConfigResponse response = JsonUtil.INSTANCE.moshi()
                            .adapter(ServerConfigResponse.class).fromJson(config.getValue());
                    // The response and each of its sections are tagged DataSource.LOCAL, which
                    // marks all of them as read from the cache. When the config has no sections
                    // info or no section list, only the response itself is tagged.
                    response.setDataSource(DataSource.LOCAL);
                    if (response.getSectionsInfo() != null && response.getSectionsInfo().getSections() != null) {
                        for (SectionsItem section : response.getSectionsInfo().getSections()) {
                            section.setDataSource(DataSource.LOCAL);
                        }
                    }
                    return response;
                })
                .toFlowable();
    }
}
