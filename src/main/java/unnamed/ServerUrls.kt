package unnamed

/**
 * The cloud's addresses. Its base address is the setting "cloud.url" (a system property).
 */
object ServerUrls {
    val cloudUrl: String
        get() = System.getProperty("cloud.url", "http://localhost:8080")

    val termsUrl: String
        get() = "$cloudUrl/terms.html"

    val privacyUrl: String
        get() = "$cloudUrl/privacy.html"
}
