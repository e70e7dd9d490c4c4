/*
 * Hosts the app's Compose tree and bridges Android lifecycle, back handling and incoming intents
 * into the shared root component held by the view model. On creation it restores a saved creator
 * navigation snapshot, keeps a back callback in step with whether that history can go back, and
 * supplies platform pickers and loaders to the UI through composition locals. Each launch or new
 * intent is routed by handleDeepLink: a push notification id, an intake receipt link, a parsed
 * companion path, or else an authenticated growth link. Most routes wait until the root state
 * first reaches Home. On save, the creator id and encoded history go into the bundle under two
 * keys that onCreate reads back.
 */
package com.garrimex.mobile.android

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.garrimex.mobile.app.AppNavigationHistory
import com.garrimex.mobile.app.CreatorNavigationSnapshot
import com.garrimex.mobile.app.LocalIntakeWindow
import com.garrimex.mobile.app.GarriMexApp
import com.garrimex.mobile.app.RootUiState
import com.garrimex.mobile.core.platform.ValidatingPlatformActions
import com.garrimex.mobile.feature.companion.CompanionEvent
import com.garrimex.mobile.feature.companion.DeepLink
import com.garrimex.mobile.feature.companion.DeepLinkPath
import com.garrimex.mobile.feature.companion.LocalArtworkLoader
import com.garrimex.mobile.feature.companion.LocalProfileAvatarPicker
import com.garrimex.mobile.feature.companion.NotificationTarget
import com.garrimex.mobile.feature.companion.notificationTarget
import com.garrimex.mobile.feature.growth.LocalSupportAttachmentPicker
import com.garrimex.mobile.feature.push.LocalPushSettings
import com.garrimex.mobile.feature.releaseintake.LocalIntakeDatePicker
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * 앱의 조립을 소유하는 진입점입니다.
 *
 * 화면 조립과 수명 제어만 맡습니다. 플랫폼 연결 묶음은 [AndroidAppViewModel]이
 * 화면 회전을 견디며 소유합니다.
 */
class MainActivity : ComponentActivity() {
    /**
     * Created lazily on first access and kept across configuration changes; the factory casts
     * application to GarriMexApplication, so a different Application class fails here with
     * ClassCastException.
     */
    private val viewModel: AndroidAppViewModel by viewModels {
        AndroidAppViewModelFactory(application as GarriMexApplication)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both bars are transparent with the dark style, so the Compose content draws edge to edge
        // behind them.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
        )
        // Both keys are absent on a first launch, where savedInstanceState is null, so nothing is
        // restored then.
        val savedCreatorId = savedInstanceState?.getString(NAVIGATION_CREATOR_KEY)
        val savedHistory = savedInstanceState
            ?.getStringArrayList(NAVIGATION_HISTORY_KEY)
            ?.let(AppNavigationHistory::decode)
        // Restoration needs the creator id and the decoded history together; if either is missing
        // the root component keeps its default navigation.
        if (savedCreatorId != null && savedHistory != null) {
            viewModel.rootComponent.restoreNavigation(
                CreatorNavigationSnapshot(savedCreatorId, savedHistory),
            )
        }
        // Starts disabled so the system's default back behaviour applies until canNavigateBack
        // reports history that can be popped.
        val historyBackCallback = object : OnBackPressedCallback(false) {
            override fun handleOnBackPressed() {
                viewModel.rootComponent.navigateBack()
            }
        }
        onBackPressedDispatcher.addCallback(this, historyBackCallback)
        // repeatOnLifecycle collects only while STARTED and restarts on the next start, so the
        // callback's enabled flag is updated only while the activity is visible.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.rootComponent.canNavigateBack.collect { canGoBack ->
                    historyBackCallback.isEnabled = canGoBack
                }
            }
        }
        setContent {
            val intakeWindow = rememberAndroidIntakeWindowInfo(this)
            val intakeDatePicker = rememberAndroidIntakeDatePicker()
            val coverCropOperations = rememberAndroidCoverCropOperations()
            val distributionFileOperations = rememberAndroidDistributionFileOperations()
            val profileAvatarPicker = rememberAndroidProfileAvatarPicker(
                viewModel.profileAvatarOperation,
            )
            val supportAttachmentPicker = rememberAndroidSupportAttachmentPicker()
            // remember keeps one ValidatingPlatformActions for the life of the composition; its
            // host set is the fixed portal URL's host plus AndroidPlatformActionAllowedHosts.
            val platformActions = remember {
                // Only the host part is kept, without the scheme or path. Downloads may also come
                // from the external hosts that Android platform actions may target (finance files).
                val trustedHosts =
                    setOf(Uri.parse("https://portal.soundcrew.example").host.orEmpty()) + AndroidPlatformActionAllowedHosts
                ValidatingPlatformActions(
                    AndroidPlatformActions(applicationContext),
                    trustedHosts,
                )
            }
            // Descendants read these locals, and LocalPushSettings carries a lambda, so an
            // AndroidPushSettings is built from the push manager wherever that lambda is invoked.
            CompositionLocalProvider(
                LocalIntakeWindow provides intakeWindow,
                LocalIntakeDatePicker provides intakeDatePicker,
                LocalArtworkLoader provides viewModel.artworkLoader,
                LocalPushSettings provides { AndroidPushSettings(viewModel.pushManager) },
                LocalSupportAttachmentPicker provides supportAttachmentPicker,
                LocalProfileAvatarPicker provides profileAvatarPicker,
            ) {
                GarriMexApp(
                    rootComponent = viewModel.rootComponent,
                    motionPreferences = viewModel.motionPreferences,
                    distributionComponentFactory = remember(viewModel) {
                        viewModel::distributionComponent
                    },
                    growthOperations = viewModel.growthSupportOperations,
                    financeRepository = viewModel.financeRepository,
                    distributionRepository = viewModel.distributionRepository,
                    coverCropOperations = coverCropOperations,
                    distributionFileOperations = distributionFileOperations,
                    platformActions = platformActions,
                    trustedCompanionHosts = setOf(
                        Uri.parse("https://portal.soundcrew.example").host.orEmpty(),
                    ),
                    // The welcome animation, shown over the poster only when motion is allowed.
                    welcomeMedia = { media, reduceMotion -> MeloWelcomeMedia(media, reduceMotion) },
                ) {}
            }
        }
        // After recreation getIntent still returns the original intent; handling it only on a
        // fresh start keeps rotation from replaying the same link over restored navigation.
        if (savedInstanceState == null) {
            handleDeepLink(intent)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes later getIntent calls see this newest one.
        setIntent(intent)
        handleDeepLink(intent)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Nothing is written when there is no snapshot, so onCreate then finds neither key; the
        // history's encoded list is copied into an ArrayList because putStringArrayList takes that
        // type.
        viewModel.rootComponent.creatorNavigationSnapshot()?.let { snapshot ->
            outState.putString(NAVIGATION_CREATOR_KEY, snapshot.creatorId)
            outState.putStringArrayList(
                NAVIGATION_HISTORY_KEY,
                ArrayList(snapshot.history.encode()),
            )
        }
        super.onSaveInstanceState(outState)
    }

    /** 푸시 알림 인텐트와 딥링크를 알맞은 화면으로 보냅니다. */
    private fun handleDeepLink(intent: Intent?) {
        // A notification id takes precedence over the intent's data; removing the extra keeps the
        // same Intent object from reopening notifications a second time.
        intent?.getStringExtra("notification_id")?.let { notificationId ->
            intent.removeExtra("notification_id")
            // An id that fails validation ends handling outright, so the intent's data link is not
            // examined either.
            if (!validPushNotificationId(notificationId)) return
            lifecycleScope.launch {
                // first suspends until any Home state is emitted, so the event is sent only after
                // the home UI exists; the id itself is not passed on.
                viewModel.rootComponent.state.first { candidate -> candidate is RootUiState.Home }
                viewModel.rootComponent.onCompanionEvent(CompanionEvent.OpenNotifications)
            }
            return
        }
        val data = intent?.dataString ?: return
        val notificationTarget = notificationTarget(data)
        // An intake target is acted on only for these two prefixes; the same target under any
        // other origin falls through to DeepLink.parse.
        if (notificationTarget is NotificationTarget.Intake && (
                data.startsWith("garrimex://") ||
                    data.startsWith("https://portal.soundcrew.example/")
                )
        ) {
            lifecycleScope.launch {
                viewModel.rootComponent.state.first { candidate -> candidate is RootUiState.Home }
                // If intake is null when Home arrives, the receipt is silently not opened.
                viewModel.rootComponent.intake?.openReceipt(notificationTarget.id)
            }
            return
        }
        // Unlike the other two branches, a recognized path is sent immediately in the else branch
        // without waiting for Home.
        when (val path = DeepLink.parse(data, setOf("https://portal.soundcrew.example"))) {
            DeepLinkPath.LegacyReleaseDraft ->
                lifecycleScope.launch {
                    viewModel.rootComponent.state.first { candidate -> candidate is RootUiState.Home }
                    viewModel.rootComponent.onCompanionEvent(CompanionEvent.LegacyDraftRedirected)
                }

            // A link DeepLink.parse does not recognize is resolved through the growth resolver
            // and, if it resolves, opened with openGrowth.
            null -> lifecycleScope.launch {
                viewModel.rootComponent.state.first { candidate -> candidate is RootUiState.Home }
                AndroidAuthenticatedDeepLinkAdapter(
                    setOf(Uri.parse("https://portal.soundcrew.example").host.orEmpty()),
                ).resolveAndNavigate(
                    data,
                    viewModel.growthDeepLinkResolver,
                    viewModel::openGrowth,
                )
            }

            else -> viewModel.rootComponent.onCompanionEvent(
                CompanionEvent.DeepLinkReceived(DeepLink.canonicalUrl(path)),
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Forwarded after super so the view model sees an already resumed activity.
        viewModel.onResume(this)
    }

    override fun onPause() {
        // Called before super.onPause, mirroring onResume so the view model releases first.
        viewModel.onPause(this)
        super.onPause()
    }

    /**
     * 회전에 의한 파괴는 조립을 살려 두고, 사용자가 정말 나가는 경우에만 뷰모델을 닫습니다.
     */
    override fun onDestroy() {
        // Runs on every destroy, including rotation, and always before close when the activity is
        // finishing.
        viewModel.onDestroy(this)
        if (isFinishing) {
            viewModel.close()
        }
        super.onDestroy()
    }

    private companion object {
        /** 탐색 복원 저장 키: 창작자와 전체 이력을 함께 보존합니다. */
        const val NAVIGATION_CREATOR_KEY = "app_navigation_creator"
        const val NAVIGATION_HISTORY_KEY = "app_navigation_history"
    }
}
