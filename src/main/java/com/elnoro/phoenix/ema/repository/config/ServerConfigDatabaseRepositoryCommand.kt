package com.elnoro.phoenix.ema.repository.config

import com.elnoro.phoenix.ema.database.dao.ServerConfigDao
import com.elnoro.phoenix.ema.database.model.ServerConfig
import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse
import com.elnoro.phoenix.ema.util.json.JsonUtil

/**
 * Caches the server config: one row, replaced on every save, so the newest config is served.
 */
class ServerConfigDatabaseRepositoryCommand(private val serverConfigDao: ServerConfigDao) {

    fun save(serverConfigResponse: ServerConfigResponse) {
        val json = JsonUtil.moshi().adapter(ServerConfigResponse::class.java).toJson(serverConfigResponse)
        // Every save uses CONFIG_ID, so there is at most one config row. It holds the Moshi JSON
        // that the query reads back.
        serverConfigDao.insert(ServerConfig(CONFIG_ID, json))
    }

    companion object {
        private const val CONFIG_ID = 1
    }
}
