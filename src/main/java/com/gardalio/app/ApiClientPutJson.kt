/*
 * Sends a JSON body with PUT to baseUrl plus path on the IO dispatcher and returns the JSONObject
 * from execute.
 */
package com.gardalio.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun ApiClient.put(body: JSONObject, path: String, needsAuth: Boolean): JSONObject =
    withContext(Dispatchers.IO) {
        // Trailing slashes are trimmed from baseUrl, so the path's leading slash is not doubled. A
        // blank token means no Authorization header is sent, even when needsAuth is true.
        val request = Request.Builder()
            .url(baseUrl.trimEnd('/') + path)
            .put(body.toString().toRequestBody(JsonMediaType))
            .apply { if (needsAuth && token.isNotBlank()) header("Authorization", "Bearer $token") }
            .build()
        execute(request)
    }
