/*
 * Stand-in for the cameras and the cloud. Their state comes from the data file named by the
 * setting "standin.data" (default stubs/standin.json): the home Wi-Fi, the cameras (serial, full
 * serial, model, display name, verify code, already on the account or not) and the app versions
 * the cloud offers. A camera joins the Wi-Fi when it is sent the right SSID and password; only
 * then does it answer SADP inquiries and can the cloud find, add and see it online.
 */
package standin

import com.google.gson.Gson
import java.io.File
import java.security.MessageDigest

object StandIn {
    class Wifi {
        var ssid = ""
        var password = ""
    }

    class Camera {
        var serial = ""
        var fullSerial = ""
        var model = ""
        var displayName = ""
        var verifyCode = ""
        var added = false
        var onWifi = false
    }

    class Version {
        var type = "1"
        var force = "0"
        var versionCode = 0
        var versionName = ""
        var content = ""
        var apk = ""
    }

    class Data {
        var wifi = Wifi()
        var cameras = mutableListOf<Camera>()
        var versions = mutableListOf<Version>()
    }

    /** A cloud answer: code 0 is success. */
    class Reply(val code: Int, val desc: String, val result: Any?)

    lateinit var dataFile: File
        private set

    @Volatile
    private var data = Data()

    init {
        load()
    }

    /** Reads the data file again, forgetting every change since. */
    fun load() {
        dataFile = File(System.getProperty("standin.data", "stubs/standin.json"))
        data = dataFile.reader().use { Gson().fromJson(it, Data::class.java) }
    }

    @Synchronized
    fun sendWifi(ssid: String, password: String) {
        if (ssid == data.wifi.ssid && password == data.wifi.password) {
            data.cameras.forEach { it.onWifi = true }
        }
    }

    @Synchronized
    fun camerasOnWifi(): List<String> = data.cameras.filter { it.onWifi }.map { it.fullSerial }

    @Synchronized
    fun operations(baseUrl: String) = Reply(0, "", mapOf("data" to data.versions.map {
        mapOf(
            "type" to it.type,
            "id" to "version-${it.versionCode}",
            "extra" to mapOf("version" to mapOf(
                "force" to it.force,
                "versionCode" to it.versionCode.toString(),
                "versionSize" to md5(File(dataFile.absoluteFile.parentFile, it.apk)))),
            "entry" to mapOf("title" to it.versionName, "url" to "$baseUrl/apk/${it.apk}", "content" to it.content))
    }))

    @Synchronized
    fun search(serial: String): Reply {
        val camera = data.cameras.find { it.serial == serial } ?: return Reply(102000, "device not found", null)
        if (!camera.onWifi) return Reply(102003, "device offline", null)
        val found = mapOf("fullSerial" to camera.fullSerial, "model" to camera.model, "displayName" to camera.displayName)
        return if (camera.added) Reply(102031, "device already added", found) else Reply(0, "", found)
    }

    @Synchronized
    fun add(serial: String, verifyCode: String): Reply {
        val camera = data.cameras.find { it.serial == serial } ?: return Reply(102000, "device not found", null)
        return when {
            !camera.onWifi -> Reply(102003, "device offline", null)
            camera.added -> Reply(102031, "device already added", null)
            camera.verifyCode != verifyCode -> Reply(102030, "wrong verify code", null)
            else -> {
                camera.added = true
                Reply(0, "", mapOf("deviceSerial" to serial, "online" to true))
            }
        }
    }

    @Synchronized
    fun device(serial: String): Reply {
        val camera = data.cameras.find { it.serial == serial && it.added } ?: return Reply(102000, "device not found", null)
        return Reply(0, "", mapOf("deviceSerial" to serial, "online" to camera.onWifi))
    }

    /** The apk a version offers, or null when the data file names no such file. */
    fun apk(name: String): File? = data.versions.find { it.apk == name }
        ?.let { File(dataFile.absoluteFile.parentFile, it.apk) }?.takeIf { it.isFile }

    private fun md5(file: File): String = if (!file.isFile) "" else
        MessageDigest.getInstance("MD5").digest(file.readBytes()).joinToString("") { "%02x".format(it) }
}
