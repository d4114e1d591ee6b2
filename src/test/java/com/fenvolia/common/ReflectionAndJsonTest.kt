/*
 * Tests the reflection helpers that reach private fields, the JSON extensions and the application
 * coroutine scope. Target has a private field with only a getter, so a change seen through
 * secret() proves that a reflective write landed. findField errors carry the class name and field
 * name unless a custom message is passed. ReflectiveFieldDelegate quietly skips writes when the
 * target is null or the field is missing.
 */
package com.fenvolia.common

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReflectionAndJsonTest {
    class Target {
        private var secret: String = "hidden"
        fun secret() = secret
    }

    @Test
    fun findFieldOpensPrivateFieldsAndReportsMissingOnes() {
        val target = Target()
        assertEquals("hidden", Target::class.java.findField("secret").get(target))
        assertTrue(Target::class.java.getAllDeclaredFields().any { it.name == "secret" })
        try {
            Target::class.java.findField("absent")
            fail()
        } catch (e: MessageException) {
            // The default message is the class name and the field name joined by a colon.
            assertEquals("${Target::class.java.name}:absent", e.message)
        }
        try {
            // When a custom message is given, the exception carries only that text.
            Target::class.java.findField("absent", "no such field", true)
            fail()
        } catch (e: MessageException) {
            assertEquals("no such field", e.message)
        }
    }

    @Test
    fun reflectiveFieldDelegateWritesThePrivateField() {
        val target = Target()
        var secret by ReflectiveFieldDelegate(target, "secret")
        secret = "open"
        assertEquals("open", target.secret())
        var nothing by ReflectiveFieldDelegate(null, "secret")
        nothing = "ignored"
        var missing by ReflectiveFieldDelegate(target, "absent")
        missing = "ignored"
        // Neither the null-target write nor the missing-field write threw, and the field still
        // holds "open".
        assertEquals("open", target.secret())
    }

    @Test
    fun toJsonUsesTheSharedGson() {
        // The keys appear in declaration order, and toJson and toJsonString produce the same text.
        assertEquals("""{"volumeName":"primary","path":"Download"}""", VolumeNameAndPath("primary", "Download").toJson())
        assertEquals(VolumeNameAndPath("primary", "Download").toJsonString(), VolumeNameAndPath("primary", "Download").toJson())
    }

    @Test
    fun appScopeIsSharedAndSurvivesAFailedChild() = runBlocking {
        val appScope = AppScope(RuntimeEnvironment.getApplication() as App)
        assertSame(appScope.scope, appScope.scope)
        // A failing child does not cancel the scope: the next launch still runs, and it runs on a
        // default-dispatcher thread.
        appScope.scope.launch { throw IllegalStateException("child fails") }.join()
        val done = CompletableDeferred<String>()
        appScope.scope.launch { done.complete(Thread.currentThread().name) }
        assertTrue(done.await().startsWith("DefaultDispatcher"))
    }
}
