package com.elnoro.phoenix.ema.database.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The served config as JSON in [value]; an [id] of 0 lets SQLite assign one.
 */
@Entity(tableName = "server_config")
data class ServerConfig(
    @PrimaryKey(autoGenerate = true) val id: Int,
    val value: String
)
