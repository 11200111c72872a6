/*
 * Adds Option helpers that run a side effect when an Option is empty, or build an Option from a
 * condition.
 */
package com.elnoro.phoenix.ema.util.fp.optional

import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.maybe

fun <T> Option<T>.doIfEmpty(f: () -> Unit): Option<Unit> = isEmpty().maybe({ f() })

fun <T> Option.Companion.ifThen(f: () -> Boolean, v: () -> T): Option<T> = if(f()) Some(v()) else None
