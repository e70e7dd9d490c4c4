/*
 * Res is the root that the resource extensions hang off; its nested objects declare no members
 * themselves, and drawable and font gain theirs as extension properties in other files. readBytes
 * and getUri prepend the module prefix to a relative path.
 */
package talrinia.shared.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.readResourceBytes
import org.jetbrains.compose.resources.getResourceUri

internal object Res {
  internal object drawable {
  }

  internal object string {
  }

  internal object plurals {
  }

  internal object array {
  }

  internal object font {
  }

  // Paths are relative to this module's compose resources directory
  @OptIn(InternalResourceApi::class) public suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/talrinia.shared.generated.resources/" + path)

  @OptIn(InternalResourceApi::class) public fun getUri(path: String): String =
      getResourceUri("composeResources/talrinia.shared.generated.resources/" + path)
}
