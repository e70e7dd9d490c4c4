package com.garrimex.mobile.android

import android.app.Application
import com.garrimex.mobile.app.createAppGraph
import com.garrimex.mobile.core.platform.PlatformMetadata
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object ProductionAndroidRuntimeFactory : AndroidRuntimeFactory {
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
        versionName = "0.4.1-internal",
        environmentId = "android",
        installationId = installationId,
      )
    // SupervisorJob keeps one failed operation from cancelling the others; Main.immediate runs
    // without redispatch when already on the main thread.
    val graph = createAppGraph(
      baseUrlValue = "https://artist.example",
      sessionStoreOverride = sessionStore,
      draftStoreOverride = draftStore,
      metadataOverride = metadata,
      operationScopeOverride = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate),
      googleProviderOverride = google,
      lifecycleSignalsOverride = AndroidAuthPreferences(application),
    )
    // Built after the graph because it takes the graph; it is handed over only when the
    // application is a GarriMexApplication, otherwise nothing is set.
    val pushManager = AndroidPushManager(application, graph)
    (application as? GarriMexApplication)?.setPushManager(
      pushManager,
    )
    return AndroidRuntime(
      graph = graph,
      motionPreferences = AndroidMotionPreferences(application),
      googleSignIn = google,
      pushManager = pushManager,
    )
  }

  private const val INSTALLATION_PREFERENCES = "installation"
  private const val SESSION_PREFERENCES = "secure_session"
  private const val SESSION_KEY_ALIAS = "com.garrimex.creator.session.v1"
}
