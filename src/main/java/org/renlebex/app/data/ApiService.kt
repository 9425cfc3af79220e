/*
 * Declares the app's HTTP endpoints as Retrofit suspend functions. Paths are relative to the base
 * URL set in ApiClient, and Gson serializes bodies and parses responses. The bearer token comes
 * from ApiClient's interceptor, not from these methods.
 */
package org.renlebex.app.data

import org.renlebex.app.data.model.CreateNoticeRequest
import org.renlebex.app.data.model.LoginRequest
import org.renlebex.app.data.model.LoginResponse
import org.renlebex.app.data.model.MeResponse
import org.renlebex.app.data.model.ModuleListResponse
import org.renlebex.app.data.model.NoticeListResponse
import org.renlebex.app.data.model.NoticeReadRequest
import org.renlebex.app.data.model.SimpleResponse
import org.renlebex.app.data.model.StudentListResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {
    @POST("auth/login.php")
    suspend fun login(@Body request: LoginRequest): LoginResponse

    @GET("auth/me.php")
    suspend fun me(): MeResponse

    /**
     * Callers that omit the arguments get an empty q and a limit of 100; an empty string is still
     * sent as q=.
     */
    @GET("notices/list.php")
    suspend fun notices(
        @Query("q") query: String = "",
        @Query("limit") limit: Int = 100
    ): NoticeListResponse

    @GET("students/list.php")
    suspend fun students(
        @Query("q") query: String = "",
        @Query("limit") limit: Int = 100
    ): StudentListResponse

    /**
     * module has no default, so every call must name the module list it wants.
     */
    @GET("modules/list.php")
    suspend fun module(
        @Query("module") module: String,
        @Query("q") query: String = ""
    ): ModuleListResponse

    @POST("notices/create.php")
    suspend fun createNotice(@Body request: CreateNoticeRequest): SimpleResponse

    @POST("notices/mark_read.php")
    suspend fun markNoticeRead(@Body request: NoticeReadRequest): SimpleResponse

    @POST("notices/mark_all_read.php")
    suspend fun markAllNoticesRead(): SimpleResponse

    @POST("auth/logout.php")
    suspend fun logout(): SimpleResponse
}
