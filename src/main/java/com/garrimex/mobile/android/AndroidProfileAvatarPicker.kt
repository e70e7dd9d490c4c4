package com.garrimex.mobile.android

import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import android.content.Context
import com.garrimex.mobile.app.RootComponent
import com.garrimex.mobile.feature.companion.ProfileAvatar
import com.garrimex.mobile.feature.companion.ProfileAvatarPicker
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds the profile a picker was opened for, in the view model, so a result that arrives after a
 * configuration change still reaches the root. The root drops it when the creator, the profile or
 * the session epoch changed meanwhile.
 */
internal class AndroidProfileAvatarOperation(
    private val root: RootComponent,
    private val scope: CoroutineScope,
) {
    private var pending: RootComponent.ProfilePickerIdentity? = null

    /** Returns false when no picker may open for [profileId] now. */
    fun begin(profileId: String): Boolean {
        pending = root.profilePickerIdentity(profileId)
        return pending != null
    }

    /** A null [uri] means the picker was closed without a choice. */
    fun complete(context: Context, uri: Uri?) {
        val identity = pending ?: return
        pending = null
        if (uri == null) {
            root.completeProfilePicker(identity, Result.success(null))
            return
        }
        scope.launch {
            val result = runCatching {
                withContext(Dispatchers.IO) { readAvatar(context.applicationContext, uri) }
            }
            root.completeProfilePicker(identity, result)
        }
    }

    private fun readAvatar(context: Context, uri: Uri): ProfileAvatar {
        val type = context.contentResolver.getType(uri) ?: error("Missing image type")
        val output = ByteArrayOutputStream()
        context.contentResolver.openInputStream(uri)?.use { input ->
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                // Avatars are limited to 5 MiB, as ProfileAvatar requires.
                require(output.size() + read <= 5 * 1024 * 1024)
                output.write(buffer, 0, read)
            }
        } ?: error("Unreadable image")
        val bytes = output.toByteArray()
        val preview = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
        return ProfileAvatar(bytes, type, preview)
    }
}

/** Opens the system image picker for the profile avatar; the result goes through [operation]. */
@Composable
internal fun rememberAndroidProfileAvatarPicker(operation: AndroidProfileAvatarOperation): ProfileAvatarPicker {
    val context = LocalContext.current
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        operation.complete(context, uri)
    }
    return remember(operation, launcher) {
        ProfileAvatarPicker { profileId ->
            if (operation.begin(profileId)) launcher.launch("image/*")
        }
    }
}
