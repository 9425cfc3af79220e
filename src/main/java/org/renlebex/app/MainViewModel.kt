/*
 * Holds the UI state for sign-in, the student list, a generic module screen and notices, each
 * exposed as a read-only StateFlow and written only through its private MutableStateFlow. One
 * SessionStore is shared by the API client and the repository, and its session flow is re-exposed
 * as a StateFlow that starts as null. Each load method sets a loading state, calls the API inside
 * runCatching, then replaces the state with the data or with an error text from apiErrorMessage.
 * Loading notices can also put the newest unread active notice into pendingNotice for a student
 * popup, which stays there until dismissNoticePopup clears it and, by default, marks it read.
 */
package org.renlebex.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.renlebex.app.data.ApiClient
import org.renlebex.app.data.AuthRepository
import org.renlebex.app.data.SessionStore
import org.renlebex.app.data.model.CreateNoticeRequest
import org.renlebex.app.data.model.NoticeDto
import org.renlebex.app.data.model.NoticeReadRequest
import org.json.JSONObject
import retrofit2.HttpException

class MainViewModel(application: Application) : AndroidViewModel(application) {
    private val store = SessionStore(application)
    /**
     * The same store goes to the client and the repository, so both work from one saved session.
     */
    private val api = ApiClient.create(application, store)
    private val repository = AuthRepository(api, store)

    /**
     * Reads null until the store emits; with WhileSubscribed(5_000) the upstream keeps being
     * collected for five seconds after the last subscriber leaves.
     */
    val session = store.session.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = null
    )

    private val _loginState = MutableStateFlow(LoginUiState())
    val loginState: StateFlow<LoginUiState> = _loginState

    private val _studentState = MutableStateFlow(StudentUiState())
    val studentState: StateFlow<StudentUiState> = _studentState

    private val _moduleState = MutableStateFlow(ModuleUiState())
    val moduleState: StateFlow<ModuleUiState> = _moduleState

    private val _noticeState = MutableStateFlow(NoticeUiState())
    val noticeState: StateFlow<NoticeUiState> = _noticeState

    private val _pendingNotice = MutableStateFlow<NoticeDto?>(null)
    val pendingNotice: StateFlow<NoticeDto?> = _pendingNotice

    /**
     * Highest notice id already raised as a popup here; only a larger id can raise another. It is
     * reset to 0 on login and logout so the next account starts fresh.
     */
    private var lastPopupNoticeId = 0L

    fun login(loginId: String, password: String, role: String) {
        // The blank check runs before any coroutine starts, so no request is sent and the error
        // appears at once.
        if (loginId.isBlank() || password.isBlank()) {
            _loginState.value = LoginUiState(errorMessage = "Please enter Login ID and Password.")
            return
        }
        viewModelScope.launch {
            _loginState.value = LoginUiState(isLoading = true)
            repository.login(loginId, password, role)
                .onSuccess {
                    // Popup tracking and notices left from a previous account are cleared, and the
                    // login state returns to its default with no error.
                    lastPopupNoticeId = 0L
                    _pendingNotice.value = null
                    _noticeState.value = NoticeUiState()
                    _loginState.value = LoginUiState()
                }
                .onFailure {
                    _loginState.value = LoginUiState(
                        errorMessage = it.message ?: "Unable to sign in. Please try again."
                    )
                }
        }
    }

    /**
     * Local state is cleared only after repository.logout finishes; loginState is left as it is.
     */
    fun logout() = viewModelScope.launch {
        repository.logout()
        lastPopupNoticeId = 0L
        _pendingNotice.value = null
        _noticeState.value = NoticeUiState()
        _studentState.value = StudentUiState()
        _moduleState.value = ModuleUiState()
    }

    fun clearError() {
        _loginState.value = _loginState.value.copy(errorMessage = null)
    }

    fun loadStudents(query: String = "") = viewModelScope.launch {
        // Only the flags change, so the students already listed stay visible while the request
        // runs.
        _studentState.value = _studentState.value.copy(isLoading = true, errorMessage = null)
        runCatching { api.students(query.trim()) }
            .onSuccess { response ->
                val data = response.data
                // A reply marked successful but carrying no data counts as a failure and shows the
                // server message, which may be null.
                if (response.success && data != null) {
                    _studentState.value = StudentUiState(students = data.students)
                } else {
                    _studentState.value = StudentUiState(errorMessage = response.message)
                }
            }
            .onFailure {
                _studentState.value = StudentUiState(errorMessage = apiErrorMessage(it, "Unable to load student data."))
            }
    }

    fun loadModule(module: String, title: String, query: String = "") = viewModelScope.launch {
        // Unlike loadStudents, the previous items are dropped as soon as a new module load begins.
        _moduleState.value = ModuleUiState(module = module, title = title, isLoading = true)
        runCatching { api.module(module, query.trim()) }
            .onSuccess { response ->
                val data = response.data
                if (response.success && data != null) {
                    // The module name comes from the server, and the caller's title wins unless it
                    // is blank, in which case the server title is used.
                    _moduleState.value = ModuleUiState(
                        module = data.module,
                        title = title.ifBlank { data.title },
                        items = data.items
                    )
                } else {
                    _moduleState.value = ModuleUiState(module = module, title = title, errorMessage = response.message)
                }
            }
            .onFailure {
                _moduleState.value = ModuleUiState(
                    module = module,
                    title = title,
                    errorMessage = apiErrorMessage(it, "Unable to load this module.")
                )
            }
    }

    fun loadNotices(query: String = "", silent: Boolean = true) = viewModelScope.launch {
        // This snapshot is taken before the request, so both failure paths keep the notices listed
        // before it while showing the error; the success path keeps only its actionMessage.
        val current = _noticeState.value
        _noticeState.value = current.copy(isLoading = true, query = query, errorMessage = null)
        runCatching { api.notices(query.trim()) }
            .onSuccess { response ->
                val data = response.data
                if (!response.success || data == null) {
                    _noticeState.value = current.copy(isLoading = false, errorMessage = response.message, query = query)
                    return@onSuccess
                }
                _noticeState.value = NoticeUiState(
                    notices = data.notices,
                    unreadCount = data.unread_count,
                    canPublish = data.can_publish,
                    query = query,
                    actionMessage = current.actionMessage
                )
                // first() suspends until the store gives its current session; the role is compared
                // without regard to case.
                val currentSession = store.session.first()
                // Among unread notices whose status equals Active in any case, the largest id
                // wins, e.g. unread active ids 4, 9 and 7 give 9.
                val unreadActive = data.notices
                    .filter { !it.is_read && it.status.equals("Active", true) }
                    .maxByOrNull { it.id }

                // Students get a popup for the newest unread active notice, once per notice,
                // and only while no other popup is pending.
                if (
                    silent &&
                    currentSession.role.equals("student", ignoreCase = true) &&
                    unreadActive != null &&
                    unreadActive.id > lastPopupNoticeId &&
                    _pendingNotice.value == null
                ) {
                    // With silent false, as after publishing, this block never runs; otherwise,
                    // once 9 has popped up, later reloads skip it until a notice such as 12
                    // arrives and no popup is pending.
                    lastPopupNoticeId = unreadActive.id
                    // The id is also recorded in the store.
                    store.setLastNotifiedNoticeId(unreadActive.id)
                    _pendingNotice.value = unreadActive
                }
            }
            .onFailure {
                _noticeState.value = current.copy(isLoading = false, query = query, errorMessage = apiErrorMessage(it, "Unable to load notices."))
            }
    }

    fun markNoticeRead(noticeId: Long) = viewModelScope.launch {
        runCatching { api.markNoticeRead(NoticeReadRequest(noticeId)) }
            .onSuccess { response ->
                if (response.success) {
                    val current = _noticeState.value
                    // The count drops only if the notice was in the list and unread, so a repeated
                    // call does not count it twice, and coerceAtLeast keeps it from going below
                    // zero.
                    val wasUnread = current.notices.any { it.id == noticeId && !it.is_read }
                    _noticeState.value = current.copy(
                        notices = current.notices.map { if (it.id == noticeId) it.copy(is_read = true) else it },
                        unreadCount = if (wasUnread) (current.unreadCount - 1).coerceAtLeast(0) else current.unreadCount
                    )
                } else {
                    _noticeState.value = _noticeState.value.copy(actionMessage = response.message)
                }
            }
            .onFailure {
                _noticeState.value = _noticeState.value.copy(actionMessage = apiErrorMessage(it, "Unable to mark this notice as read."))
            }
    }

    /**
     * Every local notice is marked read and the count set to 0 only after the server reports
     * success.
     */
    fun markAllNoticesRead() = viewModelScope.launch {
        runCatching { api.markAllNoticesRead() }
            .onSuccess { response ->
                if (response.success) {
                    val current = _noticeState.value
                    _noticeState.value = current.copy(
                        notices = current.notices.map { it.copy(is_read = true) },
                        unreadCount = 0,
                        actionMessage = response.message
                    )
                } else {
                    _noticeState.value = _noticeState.value.copy(actionMessage = response.message)
                }
            }
            .onFailure {
                _noticeState.value = _noticeState.value.copy(actionMessage = apiErrorMessage(it, "Unable to update notices."))
            }
    }

    fun createNotice(request: CreateNoticeRequest) = viewModelScope.launch {
        // A blank title is rejected inside the coroutine, without sending a request or setting
        // isPublishing.
        if (request.title.isBlank()) {
            _noticeState.value = _noticeState.value.copy(actionMessage = "Notice title is required.")
            return@launch
        }
        _noticeState.value = _noticeState.value.copy(isPublishing = true, actionMessage = null)
        runCatching { api.createNotice(request) }
            .onSuccess { response ->
                _noticeState.value = _noticeState.value.copy(isPublishing = false, actionMessage = response.message)
                // The reload passes silent = false, so the refreshed list cannot raise a popup.
                if (response.success) loadNotices(silent = false)
            }
            .onFailure {
                _noticeState.value = _noticeState.value.copy(isPublishing = false, actionMessage = apiErrorMessage(it, "Unable to publish the notice."))
            }
    }

    fun dismissNoticePopup(markRead: Boolean = true) {
        val pending = _pendingNotice.value
        // The pending notice is cleared first, before the read request starts, so a later
        // loadNotices can set a new one.
        _pendingNotice.value = null
        if (markRead && pending != null) markNoticeRead(pending.id)
    }

    fun clearNoticeMessage() {
        _noticeState.value = _noticeState.value.copy(actionMessage = null)
    }

    private fun apiErrorMessage(error: Throwable, fallback: String): String {
        if (error is HttpException) {
            // Reading and parsing both sit inside runCatching, so a missing body or a body that is
            // not a JSON object (JSONObject("") throws) leaves serverMessage null or blank instead
            // of throwing.
            val rawError = runCatching { error.response()?.errorBody()?.string() }.getOrNull()
            val serverMessage = runCatching {
                JSONObject(rawError ?: "").optString("message")
            }.getOrNull()

            if (!serverMessage.isNullOrBlank()) return serverMessage

            // For example, a 500 reply without a message field gives "Server error 500. Please try
            // again."
            return "Server error ${error.code()}. Please try again."
        }

        // Errors other than HttpException show their own message if it is not blank, otherwise the
        // caller's fallback text.
        return error.message?.takeIf { it.isNotBlank() } ?: fallback
    }
}
