/*
 * Moshi @ToJson adapter that writes a MeteringRequest by hand, so that access tags, which the data
 * class leaves out, become extra top-level keys. A null request or field goes through value(null),
 * so whether those keys appear depends on the writer's null handling.
 */
package com.elnoro.phoenix.ema.services.api.mpp.model.request

import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson

class MeteringRequestAdapter {
    @ToJson
    fun toJson(writer: JsonWriter, request: MeteringRequest?) {
        writer.beginObject()
        writer.name("AccessPlatform").value(request?.accessPlatform)
        writer.name("section").value(request?.section)
        writer.name("type").value(request?.type)
        writer.name("X-TokenId").value(request?.tokenId)
        writer.name("REQUEST_URI").value(request?.requestUri)
        writer.name("Cookie").value(request?.cookie)
        // Each access tag is sent as its own field with the value "1"
        request?.accessTags?.filterNotNull()?.forEach {
            // For tags ["a", null, "b"], this adds "a":"1" and "b":"1".
            writer.name(it).value("1")
        }
        writer.endObject()
    }
}
