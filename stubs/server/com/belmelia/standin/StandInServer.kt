/*
 * A stand-in for the operator's server, which can't be had here. It serves every endpoint of the
 * app's network/ApiService.kt on 127.0.0.1 with in-memory state: the operator's sales points, the
 * one-time codes a real server sends by SMS (printed here, and readable through the back-office),
 * passwords, bearer tokens with expiry and refresh, cities/areas/packages from standin-data.json,
 * received contracts and the statuses the operator's staff give them (back-office).
 * Tests start it in-process (StandInServer.start()/stop()) and call the back-office functions;
 * main() runs it alone (README.md). The back-office is also served over HTTP under /backoffice/.
 */
package com.belmelia.standin

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.w3c.dom.Element
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID
import javax.xml.parsers.DocumentBuilderFactory

object StandInServer {
    const val DATA_FILE = "stubs/server/standin-data.json"
    const val CONFIG_FILE = "src/main/res/xml/remote_config_defaults.xml"
    /** Lifetime of an access token, in seconds. */
    const val TOKEN_SECONDS = 86400L

    class Contract(val id: Int, val identifier: String) {
        /** The ContractModel JSON last received, and the trsData (POS code) sent with it. */
        var data = JsonObject()
        var posCode = ""
        var statusCode = 0
        var statusMessage = ""
        var timeout = 0
        private val messages = mutableListOf<String>()

        /** Each change gets a message text this contract never had, so the app's update guard takes it. */
        fun setStatus(code: Int, message: String, hours: Int) = apply {
            statusCode = code
            statusMessage = if (message in messages) "$message (${messages.size + 1})" else message
            messages += statusMessage
            timeout = hours
        }

        fun toJson() = JsonObject().apply {
            addProperty("ID", id); addProperty("Identifier", identifier); addProperty("StatusCode", statusCode)
            addProperty("StatusMessage", statusMessage); addProperty("Timeout", timeout)
        }
    }

    private class Pos(val posCode: String, var password: String)
    private class Pending(val forgot: Boolean, val posCode: String, val code: String)
    private class Reply(val code: Int, val body: Any? = null)

    private val gson = Gson()
    private val random = SecureRandom()
    private val data: JsonObject by lazy { parse(File(DATA_FILE).readText()).asJsonObject }
    @Volatile private var server: HttpServer? = null

    private val registered = HashMap<String, Pos>()          // phone -> sales point
    private val pending = HashMap<String, Pending>()         // phone -> code waiting to be confirmed
    private val codes = LinkedHashMap<String, String>()      // phone -> last code sent
    private val access = HashMap<String, Pair<String, Long>>() // access token -> phone, expiry (ms)
    private val refresh = HashMap<String, String>()          // refresh token -> phone
    private val contracts = LinkedHashMap<String, Contract>() // identifier -> contract
    private var nextId = 1001

    /** The port of remote_parameters in the app's Remote Config defaults. */
    fun configuredPort(): Int {
        val entries = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(File(CONFIG_FILE))
            .getElementsByTagName("entry")
        for (i in 0 until entries.length) {
            val entry = entries.item(i) as Element
            if (entry.getElementsByTagName("key").item(0).textContent.trim() == "remote_parameters")
                return parse(entry.getElementsByTagName("value").item(0).textContent)
                    .asJsonObject["port"].asInt
        }
        error("no remote_parameters in $CONFIG_FILE")
    }

    /** Not synchronized with the handlers: stop() waits for a running one to end. */
    fun start(port: Int = configuredPort()) {
        if (server != null) return
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { handle(it) }
            start()
        }
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    // ---- Back-office: what the operator's staff and the phone that receives the SMS see ----

    @Synchronized fun reset() {
        registered.clear(); pending.clear(); codes.clear(); access.clear(); refresh.clear(); contracts.clear()
        nextId = 1001
    }

    /** phone -> the last code sent to it (registration or password reset). */
    @Synchronized fun codes(): Map<String, String> = LinkedHashMap(codes)

    @Synchronized fun code(phone: String): String? = codes[phone]

    /** Registers a sales point directly, as the operator's staff could. */
    @Synchronized fun registerPos(phone: String, posCode: String, password: String) {
        registered[phone] = Pos(posCode, password)
    }

    /** Every access token issued so far is expired: the next call with it gets 401. */
    @Synchronized fun expireTokens() {
        access.replaceAll { _, v -> v.first to 0L }
    }

    @Synchronized fun contracts(): List<Contract> = contracts.values.toList()

    @Synchronized fun approve(identifier: String, message: String = "Approved"): Contract =
        contract(identifier).setStatus(2, message, 0)

    @Synchronized fun reject(identifier: String, message: String, timeoutHours: Int): Contract =
        contract(identifier).setStatus(3, message, timeoutHours)

    private fun contract(identifier: String) =
        contracts[identifier] ?: throw NoSuchElementException("no contract $identifier was received")

    // ---- HTTP ----

    private fun handle(ex: HttpExchange) {
        val reply = synchronized(this) {
            try {
                route(ex)
            } catch (e: NoSuchElementException) {
                fail(404, e.message ?: "not found")
            } catch (e: RuntimeException) {
                fail(400, "Bad request: ${e.message}")
            }
        }
        if (reply.code == 401) ex.responseHeaders.add("WWW-Authenticate", "Bearer")
        if (reply.body == null) {
            ex.sendResponseHeaders(reply.code, -1)
        } else {
            val bytes = gson.toJson(reply.body).toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            ex.sendResponseHeaders(reply.code, bytes.size.toLong())
            ex.responseBody.write(bytes)
        }
        ex.close()
    }

    private fun fail(code: Int, message: String) = Reply(code, JsonObject().apply { addProperty("Message", message) })

    private fun route(ex: HttpExchange): Reply {
        val path = ex.requestURI.path.trimEnd('/')
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        if (path.startsWith("/backoffice/")) return backOffice(path.removePrefix("/backoffice/"), form(ex.requestURI.rawQuery))
        if (ex.requestMethod != "POST") return fail(405, "Use POST.")
        if (path == "/partapi/token") return token(form(body))
        val name = path.removePrefix("/partapi/srs/")
        // The reference data is served to any device, registered or not, as on its first start; a
        // token that comes with the request must still be valid.
        val authorization = ex.requestHeaders.getFirst("Authorization")
        if (name in setOf("cities", "areas", "spkgs") && authorization != null && bearer(authorization) == null)
            return fail(401, "The access token is unknown or expired.")
        when (name) {
            "cities" -> return Reply(200, cities().map { c -> JsonObject().apply { add("CityID", c["CityID"]); add("CityName", c["CityName"]) } })
            "areas" -> return Reply(200, cities().map { c ->
                JsonObject().apply {
                    add("CityID", c["CityID"])
                    add("Areas", JsonArray().apply {
                        c["Areas"].asJsonArray.forEach { a -> add(JsonObject().apply { add("CityID", c["CityID"]); add("AreaName", a) }) }
                    })
                }
            })
            "spkgs" -> return Reply(200, data["packages"])
        }
        val guid = ex.requestHeaders.getFirst("guid")
        if (guid.isNullOrBlank() || guid == "null") return fail(400, "The guid header is missing.")
        when (name) {
            "posregister" -> return posRegister(json(body))
            "forgotPassword" -> return forgotPassword(json(body))
            "saveposregister" -> return confirm(json(body), forgot = false)
            "saveForgotPassword" -> return confirm(json(body), forgot = true)
        }
        val phone = bearer(authorization)
            ?: return fail(401, "The access token is missing, unknown or expired.")
        return when (name) {
            "changePassword" -> changePassword(phone, json(body))
            "sync" -> sync(multipart(ex.requestHeaders.getFirst("Content-Type"), body))
            "check" -> Reply(200, parse(body).asJsonArray
                .mapNotNull { contracts[text(it.asJsonObject, "Identifier")]?.toJson() })
            else -> fail(404, "No such endpoint: $path")
        }
    }

    private fun token(f: Map<String, String>): Reply = when (f["grant_type"]) {
        "password" -> {
            val pos = registered[f["username"].orEmpty()]
            when {
                pos == null -> fail(403, "This phone is not registered as a sales point: register it first.")
                pos.password != f["password"] -> fail(400, "The password is incorrect.")
                else -> Reply(200, issue(f.getValue("username")))
            }
        }
        "refresh_token" -> refresh.remove(f["refresh_token"].orEmpty())?.let { Reply(200, issue(it)) }
            ?: fail(400, "The refresh token is unknown or already used: log in again.")
        else -> fail(400, "Unsupported grant_type.")
    }

    private fun issue(phone: String): JsonObject {
        val now = System.currentTimeMillis() / 1000 * 1000
        val expires = now + TOKEN_SECONDS * 1000
        val accessToken = UUID.randomUUID().toString()
        val refreshToken = UUID.randomUUID().toString()
        access[accessToken] = phone to expires
        refresh[refreshToken] = phone
        val format = SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.ENGLISH)
        return JsonObject().apply {
            addProperty("access_token", accessToken); addProperty("token_type", "bearer")
            addProperty("expires_in", TOKEN_SECONDS); addProperty("refresh_token", refreshToken)
            addProperty("userName", phone)
            addProperty(".issued", format.format(now)); addProperty(".expires", format.format(expires))
        }
    }

    /** The phone of a valid "Bearer <token>" header, or null. */
    private fun bearer(header: String?): String? {
        val parts = header?.trim()?.split(Regex("\\s+")) ?: return null
        if (parts.size != 2 || !parts[0].equals("bearer", ignoreCase = true)) return null
        val (phone, expires) = access[parts[1]] ?: return null
        return phone.takeIf { System.currentTimeMillis() < expires }
    }

    private fun posRegister(r: JsonObject): Reply {
        val phone = text(r, "posgsm")
        val posCode = text(r, "poscode")
        val known = data["salesPoints"].asJsonArray.any { text(it.asJsonObject, "posgsm") == phone && text(it.asJsonObject, "poscode") == posCode }
        if (!known) return fail(400, "Phone $phone with POS code $posCode is not a sales point of the operator.")
        if (text(r, "password").isEmpty()) return fail(400, "A password is required.")
        return sendCode(phone, Pending(false, posCode, newCode()))
    }

    private fun forgotPassword(r: JsonObject): Reply {
        val phone = text(r, "posgsm")
        if (registered[phone]?.posCode != text(r, "poscode")) return fail(400, "No sales point is registered with this phone and POS code.")
        return sendCode(phone, Pending(true, text(r, "poscode"), newCode()))
    }

    private fun newCode() = "%06d".format(random.nextInt(1_000_000))

    private fun sendCode(phone: String, p: Pending): Reply {
        pending[phone] = p
        codes[phone] = p.code
        println("stand-in server: SMS to $phone: code ${p.code} (${if (p.forgot) "password reset" else "registration"})")
        return Reply(200)
    }

    /** saveposregister (forgot = false) and saveForgotPassword (forgot = true). */
    private fun confirm(r: JsonObject, forgot: Boolean): Reply {
        val phone = text(r, "posgsm")
        val p = pending[phone]
        if (p == null || p.forgot != forgot || p.posCode != text(r, "poscode"))
            return fail(400, "No code was requested for this phone and POS code.")
        if (p.code != text(r, "verifcode")) return fail(400, "The verification code is wrong.")
        val password = text(r, "password")
        if (password.isEmpty()) return fail(400, "A password is required.")
        pending.remove(phone)
        if (forgot) registered.getValue(phone).password = password else registered[phone] = Pos(p.posCode, password)
        return Reply(200)
    }

    private fun changePassword(phone: String, r: JsonObject): Reply {
        val pos = registered[phone] ?: return fail(401, "The sales point of this token is no longer registered.")
        if (text(r, "posgsm") != phone) return fail(400, "posgsm is not the phone of the logged-in sales point.")
        if (text(r, "oldPassword") != pos.password) return fail(400, "The old password is incorrect.")
        if (text(r, "newPassword").isEmpty()) return fail(400, "A new password is required.")
        pos.password = text(r, "newPassword")
        return Reply(200)
    }

    private fun sync(parts: Map<String, String>): Reply {
        val items = parts["syncData"]?.let { parse(it) }?.takeIf { it.isJsonArray }?.asJsonArray
            ?: return fail(400, "The syncData part must hold a JSON array of contracts.")
        val received = items.map { it.asJsonObject }
        if (received.any { text(it, "identifier").isEmpty() }) return fail(400, "Every contract needs an identifier.")
        return Reply(200, received.map { c ->
            val identifier = text(c, "identifier")
            contracts.getOrPut(identifier) { Contract(nextId++, identifier) }.apply {
                data = c
                posCode = parts["trsData"].orEmpty()
                setStatus(1, "Received, in process", 0)
            }.toJson()
        })
    }

    private fun backOffice(name: String, q: Map<String, String>): Reply = when (name) {
        "codes" -> Reply(200, codes())
        "code" -> code(q["phone"].orEmpty())?.let { Reply(200, mapOf("phone" to q["phone"], "code" to it)) }
            ?: fail(404, "No code was sent to ${q["phone"]}.")
        "register" -> Reply(200).also { registerPos(q.need("posgsm"), q.need("poscode"), q.need("password")) }
        "expire-tokens" -> Reply(200).also { expireTokens() }
        "contracts" -> Reply(200, contracts().map { it.toJson().apply { addProperty("posCode", it.posCode); add("contract", it.data) } })
        "approve" -> Reply(200, approve(q.need("identifier"), q["message"] ?: "Approved").toJson())
        "reject" -> Reply(200, reject(q.need("identifier"), q.need("message"), q.need("timeout").toInt()).toJson())
        "reset" -> Reply(200).also { reset() }
        else -> fail(404, "No such back-office call: $name")
    }

    private fun Map<String, String>.need(key: String) = this[key] ?: throw IllegalArgumentException("$key is missing")

    private fun text(o: JsonObject, key: String): String =
        o[key]?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()

    private fun cities(): List<JsonObject> = data["cities"].asJsonArray.map { it.asJsonObject }

    private fun parse(text: String): JsonElement = JsonParser().parse(text) // Gson 2.8.5 has no parseString

    private fun json(body: String): JsonObject = parse(body).asJsonObject

    private fun form(s: String?): Map<String, String> = s.orEmpty().split('&').filter { '=' in it }.associate {
        URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8)
    }

    /** The text parts of a multipart/form-data body, by name. */
    private fun multipart(contentType: String?, body: String): Map<String, String> {
        val boundary = contentType.orEmpty().substringAfter("boundary=", "").substringBefore(';').trim('"')
        if (boundary.isEmpty()) return emptyMap()
        return body.split("--$boundary").mapNotNull { part ->
            val head = part.substringBefore("\r\n\r\n", "")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
            name to part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
        }.toMap()
    }

    @JvmStatic
    fun main(args: Array<String>) {
        val port = configuredPort()
        start(port)
        println("stand-in server: listening on http://127.0.0.1:$port/ (back-office under /backoffice/)")
        Thread.currentThread().join()
    }
}
