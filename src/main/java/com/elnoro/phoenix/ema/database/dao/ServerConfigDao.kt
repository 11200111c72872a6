/*
 * Stores server config rows and reads back one of them.
 */
package com.elnoro.phoenix.ema.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.elnoro.phoenix.ema.database.model.ServerConfig

import io.reactivex.Maybe

@Dao
interface ServerConfigDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(serverConfig: ServerConfig)

    /**
     * Gives the row with the lowest rowid, or an empty Maybe if the table is empty.
     */
    @Query("SELECT * FROM server_config ORDER BY ROWID ASC LIMIT 1")
    fun getConfig(): Maybe<ServerConfig>
}
