/*
 * Builds the request for the cloud's operation list, which is sent when it runs.
 */
package unnamed

import com.hikvision.hikconnect.sdk.pre.model.hikconvergence.SaasOperationResp

object HikConvergenceRepository {
    fun getSaasOperations() = CloudRequest { CloudClient.call("/saas/operations", SaasOperationResp::class.java) }
}
