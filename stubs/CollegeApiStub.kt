/*
 * Stand-in for the college's JSON API (api/v1/...), which cannot be had here: a small HTTP server
 * on this machine that answers the app's calls from the seed data in seed.json, keeping sessions,
 * read marks and new notices in memory. Tests and the start launcher run it in-process.
 */
package org.renlebex.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.UUID

class CollegeApiStub(port: Int) {
    private class Failure(val status: Int, message: String) : Exception(message)

    private val seed = JsonParser.parseReader(javaClass.getResourceAsStream("/seed.json")!!.reader()).asJsonObject
    private val notices = seed["notices"].asJsonArray.map { it.asJsonObject }.toMutableList()
    private val sessions = mutableMapOf<String, JsonObject>()
    private val reads = mutableMapOf<String, MutableSet<Long>>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/") { exchange -> synchronized(this@CollegeApiStub) { respond(exchange) } }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun respond(exchange: HttpExchange) {
        val (status, reply) = try {
            200 to route(exchange)
        } catch (failure: Failure) {
            failure.status to JsonObject().apply {
                addProperty("success", false)
                addProperty("message", failure.message)
            }
        }
        val bytes = reply.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(exchange: HttpExchange): JsonObject {
        val path = exchange.requestURI.path.substringAfter("/api/v1/")
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val text = exchange.requestBody.reader().readText()
        val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
        if (path == "auth/login.php") return login(body)
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val user = sessions[token] ?: throw Failure(401, "Your session has ended. Please sign in again.")
        val read = reads.getOrPut(user.text("login_id")) { mutableSetOf() }
        val publisher = user.text("role") in setOf("staff", "admin")
        val visible = notices.filter { publisher || it.text("status") == "Active" }
        return when (path) {
            "auth/logout.php" -> reply("Signed out.").also { sessions.remove(token) }
            "notices/list.php" -> {
                val found = visible.filter { query.matches(it, "title", "body") }
                    .sortedByDescending { it["id"].asLong }
                    .take(query["limit"]?.toIntOrNull() ?: 100)
                    .map { it.deepCopy().apply { addProperty("is_read", it["id"].asLong in read) } }
                reply("Notices loaded.", JsonObject().apply {
                    add("notices", found.toJsonArray())
                    addProperty("unread_count", visible.count { it.text("status") == "Active" && it["id"].asLong !in read })
                    addProperty("can_publish", publisher)
                })
            }
            "notices/create.php" -> {
                if (!publisher) throw Failure(403, "Only staff and admins can publish notices.")
                val title = body.text("title").trim()
                if (title.isEmpty()) throw Failure(422, "Notice title is required.")
                val now = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()
                val notice = body.deepCopy().apply {
                    addProperty("id", (notices.maxOfOrNull { it["id"].asLong } ?: 0) + 1)
                    addProperty("title", title)
                    addProperty("created_by_name", user.text("full_name"))
                    addProperty("created_at", now)
                    addProperty("updated_at", now)
                    if (body.text("publish_from").isEmpty()) addProperty("publish_from", now)
                }
                notices += notice
                reply(if (notice.text("status") == "Active") "Notice published." else "Notice saved as a draft.")
            }
            "notices/mark_read.php" -> {
                val id = body["notice_id"]?.asLong
                if (visible.none { it["id"].asLong == id }) throw Failure(404, "Notice not found.")
                read += id!!
                reply("Notice marked as read.")
            }
            "notices/mark_all_read.php" -> {
                read += visible.map { it["id"].asLong }
                reply("All notices marked as read.")
            }
            "students/list.php" -> {
                if (user.text("role") == "student") throw Failure(403, "Students cannot view the student list.")
                val found = seed["students"].asJsonArray.map { it.asJsonObject }.filter { query.matches(it, "student_name", "reg_no") }
                reply("Students loaded.", JsonObject().apply {
                    add("students", found.take(query["limit"]?.toIntOrNull() ?: 100).toJsonArray())
                    addProperty("total", found.size)
                })
            }
            "modules/list.php" -> {
                val key = query["module"].orEmpty()
                val module = seed["modules"].asJsonObject[key]?.asJsonObject ?: throw Failure(404, "Unknown module: $key")
                reply("Module loaded.", JsonObject().apply {
                    addProperty("module", key)
                    addProperty("title", module.text("title"))
                    add("items", module["items"].asJsonArray.map { it.asJsonObject }
                        .filter { query.matches(it, "title", "subtitle", "detail") }.toJsonArray())
                })
            }
            else -> throw Failure(404, "No such API path: $path")
        }
    }

    private fun login(body: JsonObject): JsonObject {
        val user = seed["users"].asJsonArray.map { it.asJsonObject }.firstOrNull {
            it.text("login_id") == body.text("login_id") && it.text("password") == body.text("password") &&
                it.text("role") == body.text("role")
        } ?: return JsonObject().apply {
            addProperty("success", false)
            addProperty("message", "Invalid login ID, password or role.")
        }
        val token = UUID.randomUUID().toString()
        sessions[token] = user
        return reply("Signed in.", JsonObject().apply {
            addProperty("token", token)
            addProperty("expires_at", Instant.now().plus(30, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString())
            add("user", JsonObject().apply { listOf("full_name", "role", "login_id").forEach { add(it, user[it]) } })
        })
    }

    private fun reply(message: String, data: JsonElement? = null) = JsonObject().apply {
        addProperty("success", true)
        addProperty("message", message)
        add("data", data)
    }

    private fun JsonObject.text(name: String) = get(name)?.takeUnless { it.isJsonNull }?.asString.orEmpty()

    /** q, when given, must appear in one of the named fields, in any case. */
    private fun Map<String, String>.matches(item: JsonObject, vararg fields: String) =
        fields.any { item.text(it).contains(get("q").orEmpty().trim(), ignoreCase = true) }

    private fun List<JsonObject>.toJsonArray() = JsonArray().also { array -> forEach(array::add) }
}
