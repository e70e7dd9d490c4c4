package com.garrimex.mobile.android

import android.app.Application
import com.garrimex.mobile.app.createAppGraph
import com.garrimex.mobile.core.platform.PlatformMetadata
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

internal object ProductionAndroidRuntimeFactory : AndroidRuntimeFactory {
  override fun create(application: Application): AndroidRuntime {
    // Resolved first because the PlatformMetadata below needs it.
    val installationId =
      AndroidInstallationIdProvider(application, INSTALLATION_PREFERENCES).installationId()
    val sessionStore =
      AndroidSecureSessionStore(application, SESSION_PREFERENCES, SESSION_KEY_ALIAS)
    // The same instance goes to the graph and to the runtime.
    val google = AndroidGoogleSignInProvider(application)
    val draftStore = AndroidReleaseIntakeDraftStore(application)
    val metadata =
      PlatformMetadata(
        appVersion = "0.4.1-internal",
        platform = "android",
        installationId = installationId,
      )
    // SupervisorJob keeps one failed operation from cancelling the others; Main.immediate runs
    // without redispatch when already on the main thread.
    val graph = createAppGraph(
      // A setting, so a run can point the app at another backend; the literal is the default.
      apiBaseUrl = System.getProperty(API_BASE_URL_PROPERTY, "https://artist.example"),
      secureStore = sessionStore,
      intakeStore = draftStore,
      metadata = metadata,
      scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate),
      googleSignInProvider = google,
      authPreferences = AndroidAuthPreferences(application),
    )
    // Built after the graph because it takes the graph; it is handed over only when the
    // application is a GarriMexApplication, otherwise nothing is set.
    val pushManager = AndroidPushManager(application, graph)
    (application as? GarriMexApplication)?.pushManager = pushManager
    return AndroidRuntime(
      graph = graph,
      motionPreferences = AndroidMotionPreferences(application),
      googleSignInProvider = google,
      pushManager = pushManager,
    )
  }

  /** System property naming the API base URL; without it the app uses https://artist.example. */
  const val API_BASE_URL_PROPERTY = "garrimex.apiBaseUrl"
  private const val INSTALLATION_PREFERENCES = "installation"
  private const val SESSION_PREFERENCES = "secure_session"
  private const val SESSION_KEY_ALIAS = "com.garrimex.creator.session.v1"
}
