package com.elnoro.phoenix.ema.database.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Read state of one story; [insertionDate] (epoch millis) decides which rows deleteAllExcept keeps.
 */
@Entity(tableName = "story")
data class StoryEntity(
    @PrimaryKey val id: String,
    val read: Boolean,
    val insertionDate: Long
)
